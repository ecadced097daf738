package com.solbeno.newui;

public final class R {
    public static final class attr {
        public static final int fontPath=0x7f010000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int bmp=0x7f020000;
        public static final int filedialog_file=0x7f020001;
        public static final int filedialog_folder=0x7f020002;
        public static final int filedialog_folder_up=0x7f020003;
        public static final int filedialog_root=0x7f020004;
        public static final int gif=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int ico=0x7f020007;
        public static final int jpg=0x7f020008;
        public static final int mp3=0x7f020009;
        public static final int mp4=0x7f02000a;
        public static final int ogg=0x7f02000b;
        public static final int ogv=0x7f02000c;
        public static final int png=0x7f02000d;
        public static final int txt_256=0x7f02000e;
        public static final int zip_512=0x7f02000f;
    }
    public static final class id {
        public static final int action_settings=0x7f090004;
        public static final int filedialogitem_img=0x7f090001;
        public static final int filedialogitem_name=0x7f090002;
        public static final int filedialogitem_path=0x7f090003;
        public static final int vw1=0x7f090000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int filedialogitem=0x7f030001;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
