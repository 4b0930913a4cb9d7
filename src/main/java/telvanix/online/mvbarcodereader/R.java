package telvanix.online.mvbarcodereader;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_torch = 2131231040;
        public static final int ic_torch_on = 2131231041;

        private drawable() {}
    }

    public static final class id {
        public static final int container = 2131296538;
        public static final int flash_torch = 2131296679;
        public static final int graphicOverlay = 2131296698;
        public static final int message = 2131296818;
        public static final int preview = 2131296932;
        public static final int title = 2131297178;
        public static final int topLayout = 2131297186;

        private id() {}
    }

    public static final class layout {
        public static final int barcode_capture = 2131492914;
        public static final int barcode_capture_activity = 2131492915;
        public static final int simple_spinner_dropdown_item = 2131493132;
        public static final int simple_spinner_item = 2131493133;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_torch_on = 2131623937;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131820574;
        public static final int auto_focus = 2131820580;
        public static final int barcode_error = 2131820581;
        public static final int barcode_failure = 2131820582;
        public static final int barcode_header = 2131820583;
        public static final int barcode_success = 2131820584;
        public static final int low_storage_error = 2131821165;
        public static final int no_camera_permission = 2131821231;
        public static final int ok = 2131821240;
        public static final int perm_required = 2131821265;
        public static final int permission_camera_rationale = 2131821266;
        public static final int read_barcode = 2131821277;
        public static final int title_activity_main = 2131821361;
        public static final int use_flash = 2131821381;

        private string() {}
    }
}
