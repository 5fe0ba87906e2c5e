/*
 * Groups the ad SDK's string constants into nested interfaces, so each set is reached by a
 * qualified name such as BCAppConstant.OAID. BCAppConstant holds request parameter keys for
 * device, user and network data, plus network-type labels. BCHttpConstant holds the endpoint
 * paths, and BCFileConstant holds cache folder and file names. The remaining interfaces hold short
 * code strings for open themes, actions, display themes, styles, animation patterns, ad placements
 * and channels.
 */
package cn.zenvabex.bc.constant;

public class BCConstant {
    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * read without an instance; CustomHttpClient uses OAID as the key for the advertising id it
     * appends to requests.
     */
    public interface BCAppConstant{
        String CHANNEL = "channel";
        String SOURCE = "source";
        String USERID = "userId";
        String USERNAME = "userName";
        String PLANID = "planId";
        String APPID = "appId";
        String PID = "pid";
        /**
         * The key's value is "mc", not "mac", so search by the string value rather than the
         * constant name when tracing request parameters.
         */
        String MAC = "mc";
        String ANDROID_ID = "androidid";
        String ANDROID_IMEI = "androidimei";
        String OAID = "oaid";
        String BRAND = "brand";
        String MOBILE = "mobile";
        String AREA = "area";
        String OS = "os";

        String OSV = "osv";
        String VERSION = "version";
        /**
         * Unlike the surrounding fields this holds a value rather than a parameter key; SDKV below
         * is the key name.
         */
        String SDK_VERSION = "1.1.0";
        String SDKV = "sdkv";
        String NET = "net";
        /**
         * Width and height use the single-letter keys "w" and "h".
         */
        String WIDTH = "w";
        String HEIGHT = "h";
        String UA = "ua";
        String CAR ="car";
        String IP = "ip";
        String BC_TOKEN = "bcToken";

        /**
         * These are network-type values rather than keys; NET above is the parameter key.
         */
        String NET_TYPE_CELLAR = "CELLAR";
        String NET_TYPE_WIFI = "WIFI";
        String NET_TYPE_4G = "4G";
        String NET_TYPE_3G = "3G";
        String NET_TYPE_2G = "2G";
        String NET_TYPE_NONE = "NONE";

        /**
         * Both refresh codes are the strings "1" and "0", so they are compared as strings, not as
         * numbers.
         */
        String REFRESH_DATA_STRATEGY = "1";
        String REFRESH_SELF = "0";
        String ENCODE_KEY = "vivame22";
    }

    public interface BCHttpConstant{
        /**
         * Each path begins with "/", so it is joined to a base address that carries no trailing
         * slash.
         */
        String URL_FOR_INIT = "/init";
        String URL_FOR_AD = "/getAd";
        String URL_FOR_SHOW = "/show";
        String URL_FOR_CLICK = "/click";
        String URL_FOR_FEED = "/feed";
    }

    public interface BCFileConstant{
        /**
         * The file names carry no extension; CACHE_FILE_SUFFIX is kept as a separate constant.
         */
        String FILE_CONSTANT_FILE_FOLDER = "bc";
        String FILE_CONSTANT_OPEN = "open";
        String FILE_CONSTANT_PARAMS = "params";
        String FILE_CONSTANT_BC_LIST = "bclist";
        String FILE_CONSTANT_OPEN_PRO = "openPro";
        String CACHE_FILE_SUFFIX = ".txt";
    }

    public interface BCOpenThemeCode{
        // 全屏
        String FULL = "full";
        // 半屏
        String HALF = "half";
    }

    /**
     * Some values differ from their constant names: VIDEO_ALL is "V_ALL" and VIDEO_HALF is
     * "V_HALF".
     */
    public interface BCActionCode{
        // 自动打开视频
        String VIDEO = "VIDEO";
        // 自动打开视频全屏
        String VIDEO_ALL = "V_ALL";
        // 自动打开视频半屏
        String VIDEO_HALF = "V_HALF";
        // 手动点开浏览器
        String OP_O = "OP_O";
        // 手动应用内部打开
        String OP_I = "OP_I";
        // 自动应用内部打开
        String OP_A = "OP_A";
        String APP_I = "APP_I";
        String DOWN = "DOWN";
        // 打开声音
        String SOUND = "SOUND";
        //拨打电话
        String CALL = "CALL";
    }

    /**
     * BCThemeCode and BCStyleCode both define MP4 as "MP4" and H5 as "H5", so a bare string does
     * not show which set it came from.
     */
    public interface BCThemeCode{
        // 单图
        String SMALL_IMG = "small_img";
        // 大图
        String BIG_IMG = "big_img";
        // 4:3大图
        String BIG_IMG43 = "big_img43";
        // 多图
        String MULT_IMG = "mult_img";
        // 轮播图
        String TURN_IMG = "turn_img";
        // mp4
        String MP4 = "MP4";
        // APP下载
        String APP_D = "app_d";
        // H5页面
        String H5 = "H5";
    }

    public interface BCStyleCode{
        // 一张图片
        String IMG = "IMG";
        // 一个GIF
        String GIF = "GIF";
        // 一段video
        String MP4 = "MP4";
        // 纯文本
        String TEXT = "TEXT";
        // 先看H5页面
        String H5 = "H5";
        // feed大图
        String FEED = "FEED";
        // 手机横屏大广告
        String HEAT = "HEAT_BTN";

    }

    public interface Pattern{
        // 底部升起状态
        String BOTTOM_UP = "bottom_up";
        // 顶部滑落状态
        String TOP_DOWN = "top_down";
    }

    /**
     * The values do not always match the names: FOUCS_24 is "24_FOCUS" and FOOT_BAN is "F_BANNER".
     */
    public interface BCType{
        // pause
        String PAUSE_IMG = "PAUSE_IMG";
        // 视频坠屏
        String F_VIDEO = "F_VIDEO";
        // 底部关闭图片
        String FOOT_BAN = "F_BANNER";
        // 中间弹窗图片
        String M_BANNER = "M_BANNER";
        // 中间开屏
        String F_OPEN = "F_OPEN";
        // 启动页
        String S_SKIN = "S_SKIN";
        // 主页信息流 CHANNEL - 1
        String FEED = "FEED";
        // 24小时热点
        String FOUCS_24 = "24_FOCUS";
        // 同城热点
        String T_FOCUS = "T_FOCUS";
        // 文章内容页浮层
        String FLOAT = "FLOAT";
        // 最后淡入视频
        String E_VIDEO = "E_VIDEO";

    }

    /**
     * HOT and POSTS hold the channel ids "c1" and "c2" rather than words; ALL is the literal
     * "all".
     */
    public interface BCChannelCode{
        // 推荐
        String HOT = "c1";
        // 理财
        String POSTS = "c2";
        // 全部
        String ALL = "all";
    }
}
