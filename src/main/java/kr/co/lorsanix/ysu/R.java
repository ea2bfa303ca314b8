package kr.co.lorsanix.ysu;

public final class R
{
    private R()
    {
        // Do nothing
    }

    public static final class color
    {
        public static int color_preloader_center = 0x7f050029;
        public static int color_preloader_end = 0x7f05002a;
        public static int color_preloader_start = 0x7f05002b;
        public static int dialog_background = 0x7f05003a;
        public static int dialog_button_focused = 0x7f05003b;
        public static int dialog_button_normal = 0x7f05003c;
        public static int dialog_button_pressed = 0x7f05003d;
        public static int dialog_button_separator = 0x7f05003e;
        public static int dialog_button_text = 0x7f05003f;
        public static int dialog_message_text = 0x7f050040;
        public static int dialog_title_separator = 0x7f050042;
        public static int dialog_title_text = 0x7f050043;

        private color() {}
    }

    public static final class drawable
    {
        public static int icon = 0x7f070092;
        public static int s = 0x7f0700b8;

        private drawable() {}
    }

    public static final class id
    {
        public static int TheSplashLayout = 0x7f080006;
        public static int button_scan = 0x7f080054;
        public static int gone_btn = 0x7f080087;
        public static int gone_linear_lst = 0x7f080088;
        public static int gone_linear_txt = 0x7f080089;
        public static int new_devices = 0x7f0800a9;
        public static int noti_cell_img = 0x7f0800ad;
        public static int noti_cell_title = 0x7f0800ae;
        public static int paired_devices = 0x7f0800b4;
        public static int splashImg = 0x7f0800ed;
        public static int title_new_devices = 0x7f080111;
        public static int title_paired_devices = 0x7f080112;

        private id() {}
    }

    public static final class layout
    {
        public static int custom_notification = 0x7f0b001f;
        public static int device_list = 0x7f0b0020;
        public static int device_name = 0x7f0b0021;
        public static int splash = 0x7f0b004d;

        private layout() {}
    }

    public static final class string
    {
        public static int APP_ID = 0x7f0d0000;
        public static int DIALOG = 0x7f0d0001;
        public static int OFFLINE = 0x7f0d0002;
        public static int SENDER_ID = 0x7f0d0003;
        public static int app_id = 0x7f0d0021;
        public static int app_name = 0x7f0d0022;
        public static int home_file = 0x7f0d0039;
        public static int local_c2dm_default_msg = 0x7f0d0063;
        public static int local_c2dm_default_title = 0x7f0d0064;
        public static int remote_dir = 0x7f0d00a1;
        public static int server_type = 0x7f0d00a4;
        public static int svr_sub_path = 0x7f0d00ac;
        public static int svr_url = 0x7f0d00ad;
        public static int update_url = 0x7f0d00ae;
        public static int vea00001 = 0x7f0d00af;
        public static int ves00001 = 0x7f0d00b0;
        public static int ves00002 = 0x7f0d00b1;
        public static int via00001 = 0x7f0d00b2;
        public static int via00004 = 0x7f0d00b3;
        public static int via00005 = 0x7f0d00b4;
        public static int via00006 = 0x7f0d00b5;
        public static int zip_file = 0x7f0d00b8;

        private string() {}
    }

    public static final class style
    {
        public static int AppBaseTheme = 0x7f0e0005;
        public static int AppTheme = 0x7f0e0006;
        public static int push_popup_theme = 0x7f0e0182;

        private style() {}
    }
}
