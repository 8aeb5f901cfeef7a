package com.dralania.pro;

/** ESC/POS printer commands */
public class ESCPOSPrinterCommands {
    /** ESC a 1: center the text */
    public static final String ESC_ALIGN_CENTER = "\033a\001";
    /** ESC E 1: bold on */
    public static final String ESC_ENABLE_BOLD = "\033E\001";
}
