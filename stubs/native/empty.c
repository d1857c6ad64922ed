/*
 * Stand-in for the Zebra imager's native libraries (IAL, SDL, barcodereader44), which are not
 * here. It holds nothing: the Java BarCodeReader stand-in needs no native code, and these only let
 * SE4500Scanner's static block load them.
 */
