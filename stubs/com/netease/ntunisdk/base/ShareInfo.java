/* Stand-in for the vendor base SDK's share description: holds what a share carries. */
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

/**
 * Holds share fields set by setters and read directly by SdkMgr in this package; each setter just
 * stores its argument, with no check.
 */
public class ShareInfo {
    int channel;
    String type, title, text, desc, image, link, templateId;
    boolean showShareDialog;
    Bitmap bitmap, thumb;
    List<String> toUserList;
    Map<String, String> textMsg, subTextMsg, altTextMsg, linkTextMsg, aLinkParams, iLinkParams;

    public void setShareChannel(int channel) { this.channel = channel; }
    public void setType(String type) { this.type = type; }
    public void setTitle(String title) { this.title = title; }
    public void setText(String text) { this.text = text; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setShowShareDialog(boolean show) { this.showShareDialog = show; }
    public void setShareBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    public void setShareThumb(Bitmap thumb) { this.thumb = thumb; }
    public void setImage(String image) { this.image = image; }
    public void setLink(String link) { this.link = link; }
    public void setTemplateId(String templateId) { this.templateId = templateId; }
    public void setToUserList(List<String> users) { this.toUserList = users; }
    public void setTextMsg(Map<String, String> msg) { this.textMsg = msg; }
    public void setSubTextMsg(Map<String, String> msg) { this.subTextMsg = msg; }
    public void setAltTextMsg(Map<String, String> msg) { this.altTextMsg = msg; }
    public void setLinkTextMsg(Map<String, String> msg) { this.linkTextMsg = msg; }
    public void setALinkParams(Map<String, String> params) { this.aLinkParams = params; }
    public void setILinkParams(Map<String, String> params) { this.iLinkParams = params; }
}
