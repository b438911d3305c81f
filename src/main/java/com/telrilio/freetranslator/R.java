package com.telrilio.freetranslator;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}
        public static int notification_toast_enter=2130771993;
        public static int notification_toast_exit=2130771994;
    }
    public static final class attr {
        private attr() {}
        public static int border_color=2130903105;
        public static int border_width=2130903106;
        public static int contentLayout=2130903155;
        public static int duration=2130903189;
        public static int ftvMaxLine=2130903223;
        public static int ftvMinTextSize=2130903224;
        public static int ftvText=2130903225;
        public static int ftvTextColor=2130903226;
        public static int hasShadow=2130903229;
        public static int headerLayout=2130903230;
        public static int isOpened=2130903247;
        public static int offColor=2130903293;
        public static int offColorDark=2130903294;
        public static int primaryColor=2130903323;
        public static int primaryColorDark=2130903324;
        public static int ratioAspect=2130903334;
        public static int shadowColor=2130903348;
        public static int z_color=2130903451;
        public static int z_duration_percent=2130903452;
        public static int z_text=2130903453;
        public static int z_type=2130903454;
    }
    public static final class color {
        private color() {}
        public static int colorAccent=2131034159;
        public static int colorBlack=2131034160;
        public static int colorPrimary=2131034161;
        public static int colorPrimaryDark=2131034162;
        public static int colorWhite=2131034163;
        public static int colorgray=2131034164;
    }
    public static final class drawable {
        private drawable() {}
        public static int bg_notificaion_toast=2131165263;
        public static int ic_launcher_background=2131165301;
        public static int launch_background=2131165305;
    }
    public static final class id {
        private id() {}
        public static int ChartRectBuilder=2131230722;
        public static int CircleBuilder=2131230723;
        public static int ClockBuilder=2131230724;
        public static int DoubleCircleBuilder=2131230725;
        public static int ElasticBallBuilder=2131230726;
        public static int InfectionBallBuilder=2131230728;
        public static int IntertwineBuilder=2131230729;
        public static int LeafBuilder=2131230730;
        public static int MusicPathBuilder=2131230732;
        public static int PacManBuilder=2131230733;
        public static int RotateCircleBuilder=2131230734;
        public static int SearchPathBuilder=2131230737;
        public static int SingleCircleBuilder=2131230738;
        public static int SnakeCircleBuilder=2131230739;
        public static int StairsPathBuilder=2131230740;
        public static int StairsRectBuilder=2131230741;
        public static int StarBuilder=2131230742;
        public static int TextBuilder=2131230743;
        public static int content=2131230829;
        public static int icon=2131230856;
        public static int title=2131230956;
    }
    public static final class layout {
        private layout() {}
        public static int backtransview=2131427357;
        public static int view_notification_toast=2131427401;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher=2131492864;
        public static int launch_image=2131492865;
    }
    public static final class raw {
        private raw() {}
        public static int awsconfiguration=2131558400;
        public static int end=2131558401;
        public static int konbai=2131558403;
        public static int mute=2131558404;
        public static int start=2131558405;
        public static int warner_tautz_off_broadway=2131558407;
    }
    public static final class string {
        private string() {}
        public static int agc_109B7B0344C0EDE50A1F3332C0015C78281E801719F522B4F20FDF815A5BCC3F=2131623980;
        public static int agc_1F79ACBA9BD8A7666759524C3052C88689CBB5873811854517CBBE65DC268EAA=2131623981;
        public static int agc_2CF9BE2236D08368B0649449A8546AA52B2038D467F630312C146F9EA821AC2E=2131623982;
        public static int agc_3C5E7223FA10AEB1FFA081C86F85F3C23A0526877FBC6A3A77C4D36A7BA9AAB3=2131623983;
        public static int agc_42CFA4FE0F87541B3B3F9793F5D829BE381703BB99853CCC25D018996F251536=2131623984;
        public static int agc_52C6C717F2BEA9936D7DEDC27E412B9E7AC9A6642A6D0AEE353B2B14737100F5=2131623985;
        public static int agc_5B5AF298A58B98DB86A04DB0E3B1924F7EAC7A14CA781F042E5F999BD413CC9E=2131623986;
        public static int agc_69589FA8E5257AA8E3C477503B5586F4B4981C77F69B612318E3FC7AF1B00890=2131623987;
        public static int agc_6C6B3B93A39A541F47CB95B8F08281F4958C96852C1DF3FBF88375A342464B0F=2131623988;
        public static int agc_943F28EFD067BBA193A2BABED8B2DCC2AB346B483A7A7FFE4EEF97B6A6E8E95B=2131623989;
        public static int agc_B306EDA810E24A85B9E96B29457CBA22E7AB7624F9F2D241D325EAA1B74DAB4B=2131623990;
        public static int agc_B9EAB77AB7FDFB9A9577EEAC5B15C13D00CD198883FD8D2BCF6CD048B1DB8EAC=2131623991;
        public static int agc_D96112F0F656550C8068DE16CF313478D253DDAF4E18EEE01F6D94CA6DD5013F=2131623992;
        public static int agc_F56D9E20C47154729D3F411FD73FA2BDDF0330EB0A9873ACC352CC371FC5A767=2131623993;
        public static int appname=2131623998;
        public static int default_web_client_id=2131624027;
        public static int gcm_defaultSenderId=2131624040;
        public static int google_api_key=2131624041;
        public static int google_app_id=2131624042;
        public static int google_crash_reporting_api_key=2131624043;
        public static int google_storage_bucket=2131624044;
        public static int project_id=2131624055;
    }
    public static final class style {
        private style() {}
        public static int AppBaseTheme=2131689477;
        public static int LaunchTheme=2131689636;
        public static int NormalTheme=2131689637;
        public static int Notification_Toast=2131689638;
    }
    public static final class styleable {
        private styleable() {}
        public static int CircleImageView_border_color=0;
        public static int CircleImageView_border_width=1;
        public static int[] CircleImageView={
        													2130903105/*com.telrilio.freetranslator:border_color*/,
        													2130903106/*com.telrilio.freetranslator:border_width*/
        };
        public static int ExpandableLayout_contentLayout=0;
        public static int ExpandableLayout_duration=1;
        public static int ExpandableLayout_headerLayout=2;
        public static int[] ExpandableLayout={
        													2130903155/*com.telrilio.freetranslator:contentLayout*/,
        													2130903189/*com.telrilio.freetranslator:duration*/,
        													2130903230/*com.telrilio.freetranslator:headerLayout*/
        };
        public static int RotarnsTextView_ftvMaxLine=0;
        public static int RotarnsTextView_ftvMinTextSize=1;
        public static int RotarnsTextView_ftvText=2;
        public static int RotarnsTextView_ftvTextColor=3;
        public static int[] RotarnsTextView={
        													2130903223/*com.telrilio.freetranslator:ftvMaxLine*/,
        													2130903224/*com.telrilio.freetranslator:ftvMinTextSize*/,
        													2130903225/*com.telrilio.freetranslator:ftvText*/,
        													2130903226/*com.telrilio.freetranslator:ftvTextColor*/
        };
        public static int SwitchView_hasShadow=0;
        public static int SwitchView_isOpened=1;
        public static int SwitchView_offColor=2;
        public static int SwitchView_offColorDark=3;
        public static int SwitchView_primaryColor=4;
        public static int SwitchView_primaryColorDark=5;
        public static int SwitchView_ratioAspect=6;
        public static int SwitchView_shadowColor=7;
        public static int[] SwitchView={
        													2130903229/*com.telrilio.freetranslator:hasShadow*/,
        													2130903247/*com.telrilio.freetranslator:isOpened*/,
        													2130903293/*com.telrilio.freetranslator:offColor*/,
        													2130903294/*com.telrilio.freetranslator:offColorDark*/,
        													2130903323/*com.telrilio.freetranslator:primaryColor*/,
        													2130903324/*com.telrilio.freetranslator:primaryColorDark*/,
        													2130903334/*com.telrilio.freetranslator:ratioAspect*/,
        													2130903348/*com.telrilio.freetranslator:shadowColor*/
        };
        public static int ZLoadingTextView_z_text=0;
        public static int[] ZLoadingTextView={
        													2130903453/*com.telrilio.freetranslator:z_text*/
        };
        public static int ZLoadingView_z_color=0;
        public static int ZLoadingView_z_duration_percent=1;
        public static int ZLoadingView_z_type=2;
        public static int[] ZLoadingView={
        													2130903451/*com.telrilio.freetranslator:z_color*/,
        													2130903452/*com.telrilio.freetranslator:z_duration_percent*/,
        													2130903454/*com.telrilio.freetranslator:z_type*/
        };
    }
}
