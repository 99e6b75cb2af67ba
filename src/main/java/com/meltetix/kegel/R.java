package com.meltetix.kegel;

public final class R {
  private R() {}

  public static final class array {
    public static final int ExerciseOrder = 0x7f030000;

    public static final int ExerciseOrderData = 0x7f030001;

    public static final int list_preference_entries = 0x7f030002;

    public static final int list_preference_entry_values = 0x7f030003;

    public static final int multi_select_list_preference_default_value = 0x7f030004;

    public static final int pref_sync_frequency_titles = 0x7f030005;

    public static final int pref_sync_frequency_values = 0x7f030006;

    private array() {}
  }

  public static final class attr {
    public static final int timerSqueezeBGColor = 0x7f0404ca;

    private attr() {}
  }

  public static final class bool {
    public static final int config_materialPreferenceIconSpaceReserved = 0x7f050002;

    private bool() {}
  }

  public static final class color {
    public static final int LightGrey = 0x7f060000;

    public static final int Purple = 0x7f060001;

    public static final int lc_blue = 0x7f06006c;

    public static final int lc_darkBlue = 0x7f06006d;

    public static final int lc_darkGrey = 0x7f06006e;

    public static final int lc_darkPink = 0x7f06006f;

    public static final int lc_grey = 0x7f060070;

    public static final int lc_lightBlue = 0x7f060071;

    public static final int lc_lightGrey = 0x7f060072;

    public static final int lc_lightPink = 0x7f060073;

    public static final int lc_pink = 0x7f060074;

    public static final int sliderColour = 0x7f0602f6;

    private color() {}
  }

  public static final class dimen {
    public static final int colour_theme_margin = 0x7f070056;

    public static final int fab_margin = 0x7f070091;

    public static final int preference_category_padding_start = 0x7f070315;

    private dimen() {}
  }

  public static final class drawable {
    public static final int baseline_delete_outline_24 = 0x7f08007a;

    public static final int ic_add_white_24dp = 0x7f08009d;

    public static final int ic_info_black_24dp = 0x7f0800a8;

    public static final int ic_launcher_background = 0x7f0800aa;

    public static final int ic_launcher_foreground = 0x7f0800ab;

    public static final int ic_notifications_black_24dp = 0x7f0800b3;

    public static final int ic_right_arrow = 0x7f0800b4;

    public static final int ic_small_notification_icon = 0x7f0800b6;

    public static final int ic_sync_black_24dp = 0x7f0800b7;

    public static final int ic_theme_circle_blue = 0x7f0800b8;

    public static final int ic_theme_circle_blue_button = 0x7f0800b9;

    public static final int ic_theme_circle_blue_selected = 0x7f0800ba;

    public static final int ic_theme_circle_grey = 0x7f0800bb;

    public static final int ic_theme_circle_grey_button = 0x7f0800bc;

    public static final int ic_theme_circle_grey_selected = 0x7f0800bd;

    public static final int ic_theme_circle_pink = 0x7f0800be;

    public static final int ic_theme_circle_pink_button = 0x7f0800bf;

    public static final int ic_theme_circle_pink_selected = 0x7f0800c0;

    public static final int pause_button = 0x7f08010a;

    public static final int play_button = 0x7f08010b;

    public static final int play_pause_button = 0x7f08010c;

    public static final int repeat_button = 0x7f08010e;

    public static final int rounded_button = 0x7f08010f;

    public static final int rounded_button_disabled = 0x7f080110;

    public static final int rounded_button_enabled = 0x7f080111;

    public static final int rounded_button_focused = 0x7f080112;

    public static final int rounded_button_pressed = 0x7f080113;

    public static final int speaker = 0x7f080114;

    public static final int speaker_button = 0x7f080115;

    public static final int speaker_disabled = 0x7f080116;

    public static final int timer_circle = 0x7f080118;

    public static final int vibrate = 0x7f08011b;

    public static final int vibrate_button = 0x7f08011c;

    public static final int vibrate_disabled = 0x7f08011d;

    private drawable() {}
  }

  public static final class id {
    public static final int aBitToughButton = 0x7f09000e;

    public static final int anwersContainer = 0x7f090054;

    public static final int background = 0x7f09005c;

    public static final int barContainer = 0x7f09005d;

    public static final int barFill = 0x7f09005e;

    public static final int bottomButton = 0x7f090066;

    public static final int button_settings = 0x7f09006c;

    public static final int button_start = 0x7f09006d;

    public static final int centreCircle = 0x7f090077;

    public static final int constraintLayout = 0x7f090088;

    public static final int containerView = 0x7f09008a;

    public static final int counterLabel = 0x7f090091;

    public static final int currentActionLabel = 0x7f090094;

    public static final int dailyTargetLabel = 0x7f090099;

    public static final int dateLabel = 0x7f09009c;

    public static final int delete = 0x7f0900a2;

    public static final int deleteButton = 0x7f0900a3;

    public static final int descriptionLabel = 0x7f0900a6;

    public static final int descriptionText = 0x7f0900a7;

    public static final int durationLabelInsideBar = 0x7f0900be;

    public static final int durationLabelOutside = 0x7f0900bf;

    public static final int edit = 0x7f0900c5;

    public static final int finishingLabel = 0x7f0900d6;

    public static final int floating_action_button = 0x7f0900df;

    public static final int footerDescriptionLabel = 0x7f0900e0;

    public static final int horizontalLinearContainer = 0x7f0900f3;

    public static final int imageView = 0x7f0900fd;

    public static final int justRightButton = 0x7f090108;

    public static final int labelTextReps = 0x7f090109;

    public static final int labelTextRest = 0x7f09010a;

    public static final int labelTextSqueeze = 0x7f09010b;

    public static final int laterButton = 0x7f09010d;

    public static final int learnMoreButton = 0x7f09010f;

    public static final int newSettingsSection = 0x7f090161;

    public static final int numberPickerGoals = 0x7f09016a;

    public static final int numberPickerReps = 0x7f09016b;

    public static final int numberPickerRest = 0x7f09016c;

    public static final int numberPickerSqueeze = 0x7f09016d;

    public static final int playPauseButton = 0x7f090190;

    public static final int pref_container = 0x7f090193;

    public static final int progressRecyclerView = 0x7f090198;

    public static final int questionnaireLayout = 0x7f09019b;

    public static final int remainingLabel = 0x7f0901a0;

    public static final int restoreButton = 0x7f0901a2;

    public static final int returnButton = 0x7f0901a3;

    public static final int reviewButton = 0x7f0901a5;

    public static final int rootContainer = 0x7f0901aa;

    public static final int rootView = 0x7f0901ab;

    public static final int showChangeButton = 0x7f0901cb;

    public static final int subHeaderLabel = 0x7f0901ed;

    public static final int subtitleLabel = 0x7f0901f0;

    public static final int textView = 0x7f090208;

    public static final int textView2 = 0x7f090209;

    public static final int textView3 = 0x7f09020a;

    public static final int textView4 = 0x7f09020b;

    public static final int textView6 = 0x7f09020c;

    public static final int timeSwitch = 0x7f090218;

    public static final int titleLabel = 0x7f09021b;

    public static final int toggleButtonBlue = 0x7f09021e;

    public static final int toggleButtonGrey = 0x7f09021f;

    public static final int toggleButtonPink = 0x7f090220;

    public static final int toggleSpeakerButton = 0x7f090221;

    public static final int toggleVibrateButton = 0x7f090222;

    public static final int tooEasyButton = 0x7f090223;

    public static final int totalTimeLabel = 0x7f090226;

    public static final int upgradeButton = 0x7f090234;

    public static final int webView = 0x7f09023f;

    private id() {}
  }

  public static final class layout {
    public static final int activity_guide = 0x7f0c001c;

    public static final int activity_home_view_controller = 0x7f0c001d;

    public static final int activity_settings = 0x7f0c001e;

    public static final int activity_timer_view_controller = 0x7f0c001f;

    public static final int content_guide = 0x7f0c0020;

    public static final int content_settings = 0x7f0c0021;

    public static final int custom_preference = 0x7f0c0023;

    public static final int explanation_dialog_fragment = 0x7f0c0034;

    public static final int pref_custom_cell_colour_scheme = 0x7f0c0071;

    public static final int pref_custom_cell_exact_alarm_warning = 0x7f0c0072;

    public static final int pref_custom_cell_feedback = 0x7f0c0073;

    public static final int pref_custom_cell_reminder = 0x7f0c0074;

    public static final int pref_custom_cell_review = 0x7f0c0075;

    public static final int pref_custom_cell_upgrade = 0x7f0c0076;

    public static final int pref_dialog_daily_goal = 0x7f0c0077;

    public static final int pref_dialog_number_pickers = 0x7f0c0078;

    public static final int pref_dialog_time = 0x7f0c0079;

    public static final int progress_recycler_view_cell = 0x7f0c008a;

    public static final int questionnaire_layout = 0x7f0c008b;

    public static final int upgrade_dialog_fragment = 0x7f0c0090;

    private layout() {}
  }

  public static final class menu {
    public static final int reminders_contextual_menu = 0x7f0e0000;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0f0000;

    public static final int ic_launcher_foreground = 0x7f0f0001;

    public static final int ic_launcher_round = 0x7f0f0002;

    private mipmap() {}
  }

  public static final class raw {
    public static final int rest = 0x7f110002;

    public static final int squeeze = 0x7f110003;

    private raw() {}
  }

  public static final class string {
    public static final int LLAttention = 0x7f120000;

    public static final int LLCancel = 0x7f120001;

    public static final int LLCannotConnectToPlayStore = 0x7f120002;

    public static final int LLHelpGuide = 0x7f120003;

    public static final int LLNoExactAlarmDescription = 0x7f120004;

    public static final int LLNotificationPermisionMessage = 0x7f120005;

    public static final int LLNotificationPermisionTitle = 0x7f120006;

    public static final int LLNotificationPermisionToGoSettingsMsg = 0x7f120007;

    public static final int LLOpen = 0x7f120008;

    public static final int LLOpenSetting = 0x7f120009;

    public static final int app_name = 0x7f120026;

    public static final int lcdailygoalreached = 0x7f120055;

    public static final int lcpurchasing = 0x7f120056;

    public static final int llRemindersFreeLimit = 0x7f120057;

    public static final int llUpgradedRequired = 0x7f120058;

    public static final int llabittough = 0x7f120059;

    public static final int lladay = 0x7f12005a;

    public static final int llbackgroundcue = 0x7f12005b;

    public static final int llbackgroundmodeoff = 0x7f12005c;

    public static final int llbackgroundmodeon = 0x7f12005d;

    public static final int llbottombutton = 0x7f12005e;

    public static final int llbuy = 0x7f12005f;

    public static final int llchangedifficulty = 0x7f120060;

    public static final int llcolourscheme = 0x7f120061;

    public static final int llcomma = 0x7f120062;

    public static final int llcongratulations = 0x7f120063;

    public static final int llcustomiseexercise = 0x7f120064;

    public static final int lldailygoal = 0x7f120065;

    public static final int lldailytarget = 0x7f120066;

    public static final int lldefaultremindermessage = 0x7f120067;

    public static final int lldeleteReminderMsg = 0x7f120068;

    public static final int lldeletereminder = 0x7f120069;

    public static final int lleditreminder = 0x7f12006a;

    public static final int llemailmessage = 0x7f12006b;

    public static final int llemailneeded = 0x7f12006c;

    public static final int llexercises = 0x7f12006d;

    public static final int llexplanation = 0x7f12006e;

    public static final int llfeedback = 0x7f12006f;

    public static final int llfeedbackemailplaceholder = 0x7f120070;

    public static final int llfeedbacknotsenterror = 0x7f120071;

    public static final int llfeedbackplaceholder = 0x7f120072;

    public static final int llfeedbackprompt = 0x7f120073;

    public static final int llfeedbacktitle = 0x7f120074;

    public static final int llfeelfreetochange = 0x7f120075;

    public static final int llfinished = 0x7f120076;

    public static final int llgoal = 0x7f120077;

    public static final int llgoalnreminders = 0x7f120078;

    public static final int llgoalshortinstruction = 0x7f120079;

    public static final int llgotit = 0x7f12007a;

    public static final int llgreatprogress = 0x7f12007b;

    public static final int llguide = 0x7f12007c;

    public static final int llhelpothers = 0x7f12007d;

    public static final int llhome = 0x7f12007e;

    public static final int llhowtosqueeze = 0x7f12007f;

    public static final int llhowwasthesession = 0x7f120080;

    public static final int llintrotitle = 0x7f120081;

    public static final int lljustright = 0x7f120082;

    public static final int lllearnmore = 0x7f120083;

    public static final int llleaveareview = 0x7f120084;

    public static final int llleavereview = 0x7f120085;

    public static final int llm = 0x7f120086;

    public static final int llmaybelater = 0x7f120087;

    public static final int llnewreminder = 0x7f120088;

    public static final int llnextcongratulations = 0x7f120089;

    public static final int llnextcongratulationsslow = 0x7f12008a;

    public static final int llnointernet = 0x7f12008b;

    public static final int llnointernetexplanation = 0x7f12008c;

    public static final int llnointernetmessage = 0x7f12008d;

    public static final int llnosound = 0x7f12008e;

    public static final int llnotset = 0x7f12008f;

    public static final int llok = 0x7f120090;

    public static final int llorder = 0x7f120091;

    public static final int llpaused = 0x7f120092;

    public static final int llperday = 0x7f120093;

    public static final int llpersession = 0x7f120094;

    public static final int llprofeatures = 0x7f120095;

    public static final int llprofeaturesnotupgraded = 0x7f120096;

    public static final int llquick = 0x7f120097;

    public static final int llquickexercise = 0x7f120098;

    public static final int llquickfirst = 0x7f120099;

    public static final int llquickshortinstruction = 0x7f12009a;

    public static final int llremindermessage = 0x7f12009b;

    public static final int llremindermessagefooter = 0x7f12009c;

    public static final int llreminders = 0x7f12009d;

    public static final int llremindersound = 0x7f12009e;

    public static final int llremindersounds = 0x7f12009f;

    public static final int llreps = 0x7f1200a0;

    public static final int llrepstogo = 0x7f1200a1;

    public static final int llrest = 0x7f1200a2;

    public static final int llrestore = 0x7f1200a3;

    public static final int llrestoring = 0x7f1200a4;

    public static final int llreturntomenu = 0x7f1200a5;

    public static final int llreviewprompt = 0x7f1200a6;

    public static final int lls = 0x7f1200a7;

    public static final int llseconds = 0x7f1200a8;

    public static final int llsend = 0x7f1200a9;

    public static final int llsettings = 0x7f1200aa;

    public static final int llsharemessage = 0x7f1200ab;

    public static final int llsharing = 0x7f1200ac;

    public static final int llsharingurl = 0x7f1200ad;

    public static final int llslow = 0x7f1200ae;

    public static final int llslowexercise = 0x7f1200af;

    public static final int llslowfirst = 0x7f1200b0;

    public static final int llslowshortinstruction = 0x7f1200b1;

    public static final int llsounds = 0x7f1200b2;

    public static final int llsqueeze = 0x7f1200b3;

    public static final int llstart = 0x7f1200b4;

    public static final int lltellyourfriends = 0x7f1200b5;

    public static final int llthankyou = 0x7f1200b6;

    public static final int lltimeaday = 0x7f1200b7;

    public static final int lltimer = 0x7f1200b8;

    public static final int lltimesaday = 0x7f1200b9;

    public static final int lltooeasy = 0x7f1200ba;

    public static final int lltrialdescription = 0x7f1200bb;

    public static final int lltrialtitle = 0x7f1200bc;

    public static final int llupgrade = 0x7f1200bd;

    public static final int llupgradedescription = 0x7f1200be;

    public static final int llupgradenow = 0x7f1200bf;

    public static final int llupgradetopro = 0x7f1200c0;

    public static final int llusemail = 0x7f1200c1;

    public static final int llyourpersonalplan = 0x7f1200c2;

    public static final int pref_picker_rest_seconds = 0x7f12012d;

    public static final int pref_picker_squeeze_seconds = 0x7f12012e;

    private string() {}
  }

  public static final class style {
    public static final int AppPreference = 0x7f13000b;

    public static final int AppPreference_DialogPreference = 0x7f13000c;

    public static final int AppTheme = 0x7f13000d;

    public static final int AppTheme_AppBarOverlay = 0x7f13000e;

    public static final int AppTheme_Blue = 0x7f13000f;

    public static final int AppTheme_Grey = 0x7f130010;

    public static final int AppTheme_PopupOverlay = 0x7f130011;

    public static final int rounded_button = 0x7f130482;

    private style() {}
  }

  public static final class xml {
    public static final int app_preferences = 0x7f150000;

    public static final int exercises_preferences = 0x7f150002;

    public static final int reminders_preferences = 0x7f150003;

    private xml() {}
  }
}
