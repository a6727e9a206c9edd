package com.mitenor;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorAccent = 2131034159;
        public static int colorButtonGreyBg = 2131034160;
        public static int colorPrimary = 2131034161;
        public static int colorPrimaryDark = 2131034162;
    }

    public static final class dimen {
        private dimen() {}

        public static int button_size_big = 2131099731;
        public static int button_size_shutter = 2131099732;
        public static int button_size_small = 2131099733;
        public static int count_down_text_size = 2131099745;
        public static int double_margin = 2131099797;
        public static int fab_margin = 2131099798;
        public static int half_margin = 2131099802;
        public static int medium_margin = 2131100232;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_button_round = 2131165306;
        public static int bg_options = 2131165307;
        public static int button_background = 2131165316;
        public static int ic_arrow_back = 2131165343;
        public static int ic_delete = 2131165347;
        public static int ic_edit = 2131165348;
        public static int ic_exposure = 2131165349;
        public static int ic_flash_auto = 2131165350;
        public static int ic_flash_off = 2131165351;
        public static int ic_flash_on = 2131165352;
        public static int ic_grid_off = 2131165353;
        public static int ic_grid_on = 2131165354;
        public static int ic_hdr_off = 2131165355;
        public static int ic_hdr_on = 2131165356;
        public static int ic_launcher = 2131165358;
        public static int ic_launcher_foreground = 2131165359;
        public static int ic_no_picture = 2131165367;
        public static int ic_outline_camera_enhance = 2131165368;
        public static int ic_outline_camera_front = 2131165369;
        public static int ic_outline_camera_rear = 2131165370;
        public static int ic_overlay = 2131165371;
        public static int ic_play = 2131165372;
        public static int ic_share = 2131165374;
        public static int ic_take_picture = 2131165375;
        public static int ic_take_video = 2131165376;
        public static int ic_timer_10 = 2131165377;
        public static int ic_timer_3 = 2131165378;
        public static int ic_timer_off = 2131165379;
        public static int node_modules_reactnavigation_drawer_src_views_assets_toggledrawericon = 2131165439;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131165440;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131165441;
        public static int rn_edit_text_material = 2131165455;
        public static int src_resources_images_backspace = 2131165456;
        public static int src_resources_images_fingerprint = 2131165457;
        public static int src_resources_images_logo = 2131165458;
        public static int src_resources_images_oval = 2131165459;
        public static int src_resources_images_scan = 2131165460;
    }

    public static final class id {
        private id() {}

        public static int action_camera_to_permissions = 2131230788;
        public static int action_camera_to_permissions_face = 2131230789;
        public static int action_permissions_to_camera = 2131230799;
        public static int action_permissions_to_camera_face = 2131230800;
        public static int btnExposure = 2131230845;
        public static int btnHdr = 2131230846;
        public static int btnRequestPermission = 2131230847;
        public static int btnSwitchCamera = 2131230848;
        public static int btnTakePicture = 2131230849;
        public static int camera_container = 2131230853;
        public static int camera_fragment = 2131230854;
        public static int flExposure = 2131230956;
        public static int fragment_container_face = 2131230962;
        public static int fragment_container_palm = 2131230963;
        public static int nav_graph = 2131231085;
        public static int overlay_view = 2131231126;
        public static int permissions_fragment = 2131231140;
        public static int sliderExposure = 2131231206;
        public static int switch_flashlight = 2131231240;
        public static int tvCameraPermission = 2131231296;
        public static int view_finder = 2131231306;
        public static int zxing_barcode_scanner = 2131231333;
        public static int zxing_barcode_surface = 2131231334;
        public static int zxing_viewfinder_view = 2131231344;
    }

    public static final class integer {
        private integer() {}

        public static int react_native_dev_server_port = 2131296324;
        public static int react_native_inspector_proxy_port = 2131296325;
    }

    public static final class layout {
        private layout() {}

        public static int activity_face = 2131427356;
        public static int activity_palm = 2131427357;
        public static int activity_permission = 2131427358;
        public static int activity_qrscanner = 2131427359;
        public static int custom_barcode_scanner = 2131427361;
        public static int fragment_camera = 2131427380;
        public static int fragment_camera_face = 2131427381;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    public static final class navigation {
        private navigation() {}

        public static int nav_graph = 2131689472;
        public static int nav_graph_face = 2131689473;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131886109;
        public static int turn_off_flashlight = 2131886324;
        public static int turn_on_flashlight = 2131886325;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131951629;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2132082688;
    }
}
