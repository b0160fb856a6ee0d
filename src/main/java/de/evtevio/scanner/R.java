package de.evtevio.scanner;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int allow_frontcamera = 2130968622;
        public static final int decode_interval = 2130968859;
        public static final int reticle_color = 2130969309;
        public static final int reticle_fraction = 2130969310;
        public static final int use_flash = 2130969568;

        private attr() {
        }
    }

    public static final class id {
        public static final int camera_preview;
        public static final int reticle;

        static {
            camera_preview = 2131362422;
            reticle = 2131364844;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int scanner;

        static {
            scanner = 2131558754;
        }

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886118;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] ScannerView;
        public static final int ScannerView_allow_frontcamera;
        public static final int ScannerView_decode_interval;
        public static final int ScannerView_reticle_color;
        public static final int ScannerView_reticle_fraction;
        public static final int ScannerView_use_flash;

        static {
            ScannerView_allow_frontcamera = 0;
            ScannerView_decode_interval = 1;
            ScannerView_reticle_color = 2;
            ScannerView_reticle_fraction = 3;
            ScannerView_use_flash = 4;
            ScannerView = new int[]{
                2130968622,
                2130968859,
                2130969309,
                2130969310,
                2130969568
            };
        }

        private styleable() {
        }
    }
}
