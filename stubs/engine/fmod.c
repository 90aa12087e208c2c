/* Stand-in for the FMOD Ex sound libraries (libfmodex.so, libfmodevent.so).
 * The engine's Java helpers only load them, in order, before libGame; nothing is called. */
int fmod_stand_in_loaded(void) { return 1; }
