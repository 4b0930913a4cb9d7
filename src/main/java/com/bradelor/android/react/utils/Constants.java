/*
 * Holds string constants in two groups: keys that name theme, app, exchange-rate,
 * favourite-exchange, currency-title, small-asset and airdrop settings, and the names of React
 * Native modules. Constants marked public can be read from any package. Constants with no modifier
 * are package-private and can only be read by classes in this utils package. The class has no
 * methods and no state, so only the string values matter.
 */
package com.bradelor.android.react.utils;

public class Constants {

    // RN主题样式(RN端需要保持一致)
    public static final String KEY_THEME_STYLE = "themeStyle";
    /**
     * This key and the next one name the two parts of a theme, the type and the origin; their
     * allowed values are the four constants below.
     */
    public static final String KEY_THEME_TYPE = "type";
    public static final String KEY_THEME_ORIGIN = "origin";

    /**
     * Light and dark are the only type values defined here.
     */
    public static final String THEME_TYPE_LIGHT = "light";
    public static final String THEME_TYPE_DARK = "dark";

    /**
     * Origin tells whether the theme follows the system setting or was chosen by the user.
     */
    public static final String THEME_ORIGIN_SYSTEM = "system";
    public static final String THEME_ORIGIN_CUSTOM = "custom";

    /**
     * This key and the next one are package-private, like most of the setting keys below.
     */
    static final String KEY_SHOW_SUBSCRIPTION = "showSubscription";
    static final String KEY_SHOW_FEATURES = "showFeatures";

    // App信息
    static final String KEY_APP_NAME = "appName";
    /**
     * This is the version of the app, not of the React Native bundle.
     */
    static final String KEY_APP_VERSION = "appVersion";
    /**
     * The key name alone says nothing about when the swap applies; this class only supplies the
     * key.
     */
    static final String KEY_REVERSE_RED_GREEN = "reverseRedGreen";

    // 汇率设置
    static final String KEY_EXCHANGE_RATES = "exchangeRates";
    /**
     * Public, while the exchange-rate key above it is package-private, so code outside this
     * package can read only the quote-currency key.
     */
    public static final String KEY_QUOTE_CURRENCY = "quoteCurrency";

    // 收藏的交易所代码
    static final String KEY_FAVED_EXCHANGE_CODES = "favedExchangeCodes";

    // 货币名称字典
    static final String KEY_CURRENCY_TITLES = "currencyTitles";

    // 隐藏小额资产开关
    static final String KEY_OMIT_SMALL_ASSETS = "omitSmallAssetsInPortfolio";

    // Airdrop Q相关
    static final String KEY_AIRDROPQ_ENABLED = "airdropQEnabled";

    // RN化的模块名
    public static final String REACT_USER_LOGIN = "UserLogin";
    /**
     * The string value is what counts, not the constant name: REACT_USER_LOGIN_PHONE_MEMBER holds
     * "UserLoginPhoneNumber", REACT_USER_AUTH_CODE holds "UserLoginAuthCode" and
     * REACT_USER_NICKNAME holds "UserLoginNickname". A rename on either side must keep the strings
     * matching.
     */
    public static final String REACT_USER_LOGIN_AREA_CODE = "UserLoginAreaCode";
    public static final String REACT_USER_LOGIN_PHONE_MEMBER = "UserLoginPhoneNumber";
    public static final String REACT_USER_AUTH_CODE = "UserLoginAuthCode";
    public static final String REACT_USER_NICKNAME = "UserLoginNickname";
    public static final String REACT_USER_EDIT = "UserProfileEdit";
    public static final String REACT_USER_PROFILE = "UserProfile";
    public static final String REACT_USER_MESSAGE = "UserMessage";

    /**
     * Constant names and values differ in this group too: REACT_MEDIA_ALERT_SETTING holds
     * "MarketAlertSettings", a Market-prefixed name.
     */
    public static final String REACT_MARKET_ALERT = "MarketAlert";
    public static final String REACT_MARKET_INDICES = "MarketIndices";
    public static final String REACT_GUIDE_MODAL = "GuideModal";
    public static final String REACT_MARKET_DETAIL = "MarketDetail";
    public static final String REACT_MARKET = "Market";
    public static final String REACT_MARKET_CATEGORY = "MarketCategory";
    public static final String REACT_MARKET_CATEGORY_DETAIL = "MarketCategoryDetail";
    public static final String REACT_MARKET_EXCHANGE_DATA = "MarketExchangeData";
    public static final String REACT_MEDIA_ALERT_SETTING = "MarketAlertSettings";
    public static final String REACT_CHOICE_TABLE = "ChoiceTable";

    /**
     * A separate constant; its string has no overlap with the market names above.
     */
    public static final String REACT_MARKET_GLOBAL = "MarketGlobal";

    /**
     * Two distinct strings, "MarketExchange" and "ExchangeList", even though both relate to
     * exchanges.
     */
    public static final String REACT_MARKET_EXCHANGE = "MarketExchange";
    public static final String REACT_EXCHANGE_LIST = "ExchangeList";

    /**
     * Media, its push config, the image popup and the news detail each have their own name string.
     */
    public static final String REACT_MEDIA = "Media";
    public static final String REACT_MEDIA_PUSH_CONFIG = "MediaPushConfig";
    public static final String REACT_IMAGE_POPUP = "ImagePopup";
    public static final String REACT_NEWS_DETAIL = "NewsDetail";

    public static final String REACT_PRODUCT_DETAIL = "ProductDetail";

    /**
     * The portfolio group also holds the chat room, the wallet and the premium splash names. Each
     * value here is the constant name in camel case.
     */
    public static final String REACT_PORTFOLIO_EDIT = "PortfolioEdit";
    public static final String REACT_PORTFOLIO_HOME = "PortfolioHome";
    public static final String REACT_PORTFOLIO_ACCOUNT = "PortfolioAccount";
    public static final String REACT_PORTFOLIO_ENTRIES = "PortfolioEntries";
    public static final String REACT_CHAT_ROOM = "ChatRoom";
    public static final String REACT_PORTFOLIO_ADD_ACCOUNT = "PortfolioAddAccount";
    public static final String REACT_PORTFOLIO_LOCK = "PortfolioLock";
    public static final String REACT_WALLET = "Wallet";
    public static final String REACT_SPLASH_PREMIUM = "SplashPremium";

    /**
     * A single short module name.
     */
    public static final String REACT_ME = "Me";

    /**
     * This constant and REACT_AIRDROPQ_ENTRY share the same trailing comment but hold different
     * strings, "AirdropQ" and "AirdropQEntry".
     */
    public static final String REACT_AIRDROPQ = "AirdropQ";//积分大厅入口
    public static final String REACT_AIRDROPQ_BANNER = "AirdropQBanner";//积分大厅入口
    public static final String REACT_AIRDROPQ_POPUP = "AirdropQPopup";//积分大厅弹窗
    public static final String REACT_AIRDROPQ_DETAIL = "AirdropQDetail";//积分大厅详情
    public static final String REACT_AIRDROPQ_ENTRY = "AirdropQEntry";//积分大厅入口
    public static final String REACT_AIRDROPQ_QUIZ = "AirdropQQuiz";//积分大厅问题页面
    public static final String REACT_AIRDROPQ_RESULT = "AirdropQResult";//积分大厅回答结果页面
    public static final String REACT_AIRDROPQ_RULE = "AirdropQRule";//积分大厅规则页面

    /**
     * Watch the values here: REACT_WALLET_INPUT holds "WalletPinInput" and REACT_BACKUP_KEY holds
     * "WalletBackupKey", so the constant names drop words that the strings contain.
     */
    public static final String REACT_WALLET_DEPOSIT = "WalletDeposit";
    public static final String REACT_WALLET_COIN_PICKER = "WalletCoinPicker";
    public static final String REACT_DEMO_TRADE = "DemoTrade";
    public static final String REACT_DEMO_TRADE_HISTORY_CHART = "DemoTradeHistoryChart";
    public static final String REACT_TOKEN_WALLET = "TokenWallet";
    public static final String REACT_WALLET_INPUT = "WalletPinInput";
    public static final String REACT_WALLET_WITHDRAW = "WalletWithdraw";
    public static final String REACT_WALLET_WITHDRAW_RESULT = "WalletWithdrawResult";
    public static final String REACT_WALLET_PIN_SETUP = "WalletPinSetup";
    public static final String REACT_WALLET_UPDATE = "WalletUpdate";
    public static final String REACT_WALLET_ENTRY = "WalletEntry";
    public static final String REACT_WALLET_SETTING = "WalletSetting";
    public static final String REACT_WALLET_IMPORT_KEY = "WalletImportKey";
    public static final String REACT_WALLET_HISTORY = "WalletHistory";
    public static final String REACT_BACKUP_KEY = "WalletBackupKey";
    /**
     * The mining and contract names follow the wallet group with no separating comment.
     */
    public static final String REACT_MINING_TRADE = "MiningTrade";
    public static final String REACT_CONTRACT_TRADE = "ContractTrade";
    public static final String REACT_MINING_TRADE_MAIN = "MiningTradeMain";
    public static final String REACT_MINING_TRADE_API = "MiningTradeApi";

    /**
     * The two last constants have trailing comments and keep the same rule: the string value, not
     * the name, identifies the module.
     */
    public static final String REACT_PORTFOLIO_API_MANAGER = "PortfolioApiManager"; // API Manager
    public static final String REACT_MEMBER = "Member"; // 会员
}
