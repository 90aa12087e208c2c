package com.netease.mpay.oversea.task;

import com.netease.mpay.oversea.task.modules.ApiError;

public class DataStructure {

    /**
     * Outcome of a background run: the data on success, the raw code and the error on failure.
     */
    public static class StInfo<T> {
        public boolean success;
        public T data;
        public int errCode;
        public ApiError errData;

        /**
         * Returns this, so a result can be built and returned in one expression.
         */
        public StInfo<T> success(T data) {
            this.success = true;
            this.data = data;
            return this;
        }

        /**
         * data is left as it was. Only the flag, code and error change.
         */
        public StInfo<T> fail(int errCode, ApiError err) {
            this.success = false;
            this.errCode = errCode;
            this.errData = err;
            return this;
        }
    }
}
