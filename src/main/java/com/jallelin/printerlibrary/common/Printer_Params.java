package com.jallelin.printerlibrary.common;

public class Printer_Params
{
    /**
     * The GS ! byte.
     */
    public enum TEXT_ENLARGE
    {
        NORMAL(0x00), HEIGHT_DOUBLE(0x01), WIDTH_DOUBLE(0x10), HEIGHT_WIDTH_DOUBLE(0x11);

        private final int value;

        TEXT_ENLARGE(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return value;
        }
    }

    /**
     * ESC a sends the ordinal.
     */
    public enum ALIGN
    {
        LEFT, CENTER, RIGHT
    }

    /**
     * GS H sends the ordinal.
     */
    public enum BAR_TEXT_POS
    {
        NONE, TOP, BOTTOM, BOTH
    }

    /**
     * The GS k byte: the NUL-ended forms of UPC and EAN, and CODE128 with a length byte.
     */
    public enum BARCODE_TYPE
    {
        UPC_A(0), UPC_E(1), EAN13(2), EAN8(3), CODE128(73);

        private final int value;

        BARCODE_TYPE(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return value;
        }
    }
}
