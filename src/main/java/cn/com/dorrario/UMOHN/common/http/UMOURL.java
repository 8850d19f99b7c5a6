/*
 * Holds the app's server addresses and its relative request paths as static strings. Three mutable
 * address groups (main, demo, local) each give a full scheme-host-port value. The main and demo
 * groups also repeat the host and port as separate strings. The many final constants are paths
 * with no host that begin with a slash, and the download address is the one field with a getter
 * and a setter. The last group describes a SOAP call by its full address, namespace, method name
 * and action.
 */
package cn.com.dorrario.UMOHN.common.http;

public class UMOURL {
	

	/**
	 * Not final, so any code can replace it at runtime. kBaseIp and kBasePort are separate strings
	 * and do not follow such a change.
	 */
	public static String kBaseURL      = "http://203.0.113.10:5001";
	public static String kBaseIp       ="203.0.113.10";
	public static String kBasePort       ="5001";
	/**
	 * Same layout as the main group: a full address plus the host and port split out, and the
	 * three must be kept in agreement by hand.
	 */
	public static String kDemoBaseURL  = "http://10.10.17.100:4567";
	public static String kDemoBaseIp       ="10.10.17.100";
	public static String kDemoBasePort       ="4567";
	
	/**
	 * Unlike the two groups above, it has no split-out host or port counterpart.
	 */
	public static String kLocalBaseURL = "http://203.0.113.20:4567";
	public static String kDownloadURL  = "http://203.0.113.10:55001/app/HNUMO.apk";
	
	
	/**
	 * Like the other path constants it carries no host, so it only forms a complete address when
	 * joined to one of the base addresses.
	 */
	public static final String kRegulationsURL   = "/news/v1/policyCodelist";
	/**
	 * Returns the current static value, including any replacement made through the setter.
	 */
	public static String getkDownloadURL() {
		return kDownloadURL;
	}
	public static void setkDownloadURL(String kDownloadURL) {
		UMOURL.kDownloadURL = kDownloadURL;
	}

	public static final String kLogoutURL        = "/setting/v1/logout";	
	public static final String kCheckUserExitURL = "/setting/v1/checkuser";
	public static final String kGetCaptchaURL    = "/setting/v1/captcha";
	public static final String kRegisterURL      = "/setting/v1/register";
	public static final String kLoginURL         ="/setting/v1/login";
	public static final String kGetPhoneCaptchaURL      ="/setting/v1/phonecaptcha";
	/**
	 * This field and kChangeTelephoneURL hold the same path, so both names reach one endpoint.
	 */
	public static final String kGetPhoneCaptchaURL2  ="/setting/v1/linkphone";
	public static final String kChangeTelephoneURL           ="/setting/v1/linkphone";
	public static final String kChangePasswordURL        = "/setting/v1/changepasswd";
	public static final String kFetchInformationURL =	"/setting/v1/getuserinfo";
	public static final String kForgetPasswordURL=		"/setting/v1/forgotpasswd";
	public static final String kFeedbackURL      =      "/setting/v1/feedback";
	public static final String kAppVersionURL    =      "/setting/v1/version";
	public static final String kBindInformationURL =	"/setting/v1/linkuserinfo";
    public static final String kNewsCount="/setting/v1/homeWarning";
	public static final String kModuleCount="/setting/v1/userModuleHistory";
	
	//判断缓存的token是否存在
	public static final String kCheckExistToken   =  "/setting/v1/token";
	

	public static final String kNewsURL          =       "/news/v1/list";
	public static final String kRegulationsDetailURL =   "/news/v1/detail";
	public static final String kRegulationsSearchListURL="/news/v1/searchList";
	public static final String kOfficeURL        =       "/office/v1/list";
	public static final String kApproveURL       =       "/news/v1/xzspList";
 

	public static final String kBonusInfomationURL = "/bonus/v1/points";
	public static final String kBonusGiftListURL = "/bonus/v1/list";
	/**
	 * The literal token <ID> sits inside the path, and nothing in this class substitutes it.
	 */
	public static final String kBonusRedeemURL = "/bonus/v1/<ID>/redeem";
	/**
	 * From here the points-related paths use the /points prefix rather than /bonus.
	 */
	public static final String kBonusHistoryURL = "/points/v1/history";
	public static final String kBonusRankURL="/points/v1/rank";
	public static final String kBonusExchange="/points/v1/exchange";
	public static final String kBonusRulesURL="/points/v1/rules";
	public static final String kBonusRewards="/points/v1/rewards";
	public static final String kBonusTotal="/points/v1/total";
	public static final String kBonusRulePoints="/points/v1/rulepoints";
	
	/*** 通知公告 **/
	public static final String kAnnouncementURL = "/announcement/v1/list";
	
	//普通通知
	public static final String kAnnouncementMessageURL="/announcement/v1/mymessage";
	
	//紧急通知
	public static final String kAnnouncementUrgencyURL="/announcement/v1/urgencymessage";
	//获取加分通知
	public static final String kAnnouncementBonusURL="/announcement/v1/bonusmessage";
	//获取通知通知详情
	public static final String kAnnouncementMessageDetialURL="/announcement/v1/messagedetial";
	
	//手机归属地查看
	public static final String kphoneURL="/news/v1/voiceBookList";
	
	/** 测试问卷调查 **/
	public static final String kQuizURL = "/quiz/v1/take";
	/**
	 * Carries two literal tokens, <quizID> and <optionID>, which nothing in this class replaces.
	 */
	public static final String kQuizSubmitURL = "/quiz/v1/submit/<quizID>/<optionID>";
	
	//定位拍照获取卷宗信息
	public static final String kCaptureSpotURL="/capturetq/v1/spot";
	public static final String kCaptureRefreshURL="/capturetq/v1/refresh";
	public static final String kCaptureHistoryURL="/capturetq/v1/history";
	
	/**
	 * Ends with a slash, unlike kCaptureDossierURL, so a trailing segment can be appended
	 * directly.
	 */
	public static final String kCaptureHistoryItemURL="/capturetq/v1/dossier/";
	
	public static final String kCaptureDossierURL="/capturetq/v1/dossier";
	public static final String kCaptureHistoryDossiersURL="/capturetq/v1/dossiers";
	
	

	//   ilegal Parking  URL
	public static final String kIllegalParkingURL = "/parking/v1/illegalparking";
	public static final String kArrearsURL = "/parking/v1/arrearage";

	
	public static final String kMissionDossierURL="/mission/v1/dossier";
	
	
	//停车场
	public static final String kParkingURL = "/parking/v1/list";
	
	//厕所路径查询
	public static final String kToiletURL = "/toilet/v1/list";
	
	//公共配套设置
	public static final String kAmenityURL="/amenity/v1/list";
	
	//绿色街道
	public static final String kStreetListURL="/amenity/v1/recycleStreetList";
	public static final String kPostEvaluationURL="/amenity/v1/postEvaluation";
	public static final String kEvaluationListURL="/amenity/v1/recycleEvaluationList";
	public static final String kRecycleUserListURL="/amenity/v1/recycleUserList";
	
	//查询公交线路列表
	public static final String kBusLineListURL="/bus/v1/busline";
	
	//公交线路station查询
	public static final String kBusLineDetialURL="/bus/v1/buslinedetial";
	//公交站台查询
	public static final String kBusstopListURL="/bus/v1/list";
	
	

		//ILLEGAL PARKING URL
		public static final String kIllegal_URL="http://illegal-parking.example:8081/smhdpt/WebService/RemoteSvc";
		/**
		 * The namespace and method name go with kIllegal_URL to describe one SOAP call.
		 */
		public static final String kIllegal_NAMESPACE="http://soap-service.example/";
		public static final String kIllegal_METHOD_NAME="doQueryCarparking";
		/**
		 * The action is null rather than an empty string.
		 */
		public static final String kIllegal_SOAP_ACTION=null;
	
}
