/*
 * Stand-in for the SE4750 imager's driver library (SDLScanner), which is not here: the methods
 * of SdlScanner, as imager.h defines them.
 */
#include "imager.h"

IMAGER_METHODS(SdlScanner)
