/*
 * Central singleton of the ad SDK. It sets up logging, HTTP and screen metrics, fetches ad lists
 * from the server, keeps them in one in-memory map keyed by planId, and serves filtered views of
 * that map to the UI. Initialization comes first: initAdSDK posts doInit to the main-thread
 * handler, and doInit builds and saves the common request parameters in BCApi. Every later fetch
 * (single ad, feed, open ad) and every show/click report reads those parameters back. The
 * open-screen ad is also saved as JSON in a cache file, so getOpenViewData can answer from disk
 * and only goes to the network when that copy is missing or expired. Click and show reports are
 * de-duplicated through flags on the stored entries and also call third-party tracking links.
 */
package cn.zenvabex.bc.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cn.zenvabex.bc.activities.BCDetailActivity;
import cn.zenvabex.bc.api.BCApi;
import cn.zenvabex.bc.constant.BCConstant.BCActionCode;
import cn.zenvabex.bc.constant.BCConstant.BCAppConstant;
import cn.zenvabex.bc.constant.BCConstant.BCChannelCode;
import cn.zenvabex.bc.constant.BCConstant.BCFileConstant;
import cn.zenvabex.bc.constant.BCConstant.BCHttpConstant;
import cn.zenvabex.bc.constant.BCConstant.BCStyleCode;
import cn.zenvabex.bc.constant.BCConstant.BCThemeCode;
import cn.zenvabex.bc.constant.BCConstant.BCType;
import cn.zenvabex.bc.http.CustomHttpClient;
import cn.zenvabex.bc.http.callback.IStringResponseImpl;
import cn.zenvabex.bc.listeners.OnAppShareListener;
import cn.zenvabex.bc.listeners.OnEventListener;
import cn.zenvabex.bc.listeners.OnFeedResultListener;
import cn.zenvabex.bc.listeners.OnGetDataListener;
import cn.zenvabex.bc.listeners.OnInitResultListener;
import cn.zenvabex.bc.listeners.OnShareListener;
import cn.zenvabex.bc.model.BCAppInfo;
import cn.zenvabex.bc.model.BCData;
import cn.zenvabex.bc.model.BCNameValuePair;
import cn.zenvabex.bc.player.utils.BCPlayerInstance;
import cn.zenvabex.bc.utils.BCConfigUtils;
import cn.zenvabex.bc.utils.CacheFile;
import cn.zenvabex.bc.utils.FileUtils;
import cn.zenvabex.bc.utils.ImageUtils;
import cn.zenvabex.bc.utils.LogUtils;
import cn.zenvabex.bc.utils.StringUtils;
import cn.zenvabex.bc.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BCManager
{
	/**
	 * Created lazily by getInstance and set back to null by exitAdSDK, after which the next
	 * getInstance builds a fresh manager.
	 */
	private static BCManager sInstance;

	/**
	 * Null only when the constructor received a null context; every public method checks it first
	 * and then does nothing, returning false or an empty list.
	 */
	private Context mContext;

	private BCApi mApi;

	/**
	 * App id from the last init. It is static, so it outlives exitAdSDK, and
	 * getRemoteOpenAdData(temp, listener) reuses it when it rebuilds the common parameters.
	 */
	private static String mAppId;

	/**
	 * Message codes that doInit sends to mHandler, which turns them into OnInitResultListener
	 * results on the main thread.
	 */
	public static final int INIT_SUCCESS = 0;

	public static final int INIT_FAIL = 1;

	public static BCData mCurrentData = null;

	public static OnShareListener mCurrentShareListener = null;

	public static OnEventListener mCurrentEventListener = null;

	public static OnAppShareListener mCurrentAppShareListener = null;

	public static AudioManager mAudioManager = null;

	public static boolean mIsHiddenNav = false;

	// 外层是否隐藏分享按钮
	public static boolean mIsHiddenShare = false;

	public static boolean mIsShareHomePage = true;

	/**
	 * Every ad fetched so far, keyed by planId, so a later ad with the same planId replaces the
	 * earlier one. Worker threads and HTTP callbacks write it while the query methods read it,
	 * hence a concurrent map. It rejects null keys, so an ad without a planId throws inside put.
	 */
	private final ConcurrentHashMap<String, BCData> mAdDatasMap = new ConcurrentHashMap<String, BCData>();

	private final ConcurrentHashMap<String, List<BCData>> mShowAdDatasMap = new ConcurrentHashMap<String, List<BCData>>();

	/**
	 * Bound to the main looper; it delivers init results and the delayed open-ad callbacks from
	 * returnMain.
	 */
	private Handler mHandler;

	/**
	 * Listener of the most recent init. The handler reads it only when the result message arrives,
	 * so a second init before the first answers redirects both results to the newer listener.
	 */
	private OnInitResultListener mListener;

	private OnShareListener mCurrentMediaShareListener = null;

	/**
	 * doInit resets this to false; setEnterHome and exitAdSDK set it to true.
	 */
	public boolean mEnterHome = false;

	/**
	 * Taken from the reopen field of the server's open ad. getOpenDataInterval replaces any value
	 * below 15 with 20 before returning it.
	 */
	private int mOpenDataInterval = 20;// 默认20

	/**
	 * With a null context the constructor returns at once, leaving mContext, mApi and mHandler
	 * null. getInstance still caches that empty instance, so later calls with a real context do
	 * not rebuild it.
	 */
	private BCManager(Context context)
	{
		if (context == null)
		{
			return;
		}
		mContext = context;

		FileUtils.init(mContext);
		LogUtils.init(context);
		LogUtils.getConfig().setGlobalTag("BC_AD_SDK");
		LogUtils.getConfig().setConsoleFilter(Log.ASSERT);
		CustomHttpClient.initHttpClient(context);

		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics exists from API 17 onward, and it reports the full display size including
		// system bars; older versions fall back to the resource metrics.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
		{
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();
			display.getRealMetrics(metrics);
		}
		else
		{
			metrics = mContext.getResources().getDisplayMetrics();
		}
		// Width is always stored as the shorter side and height as the longer, whatever the
		// current orientation: a landscape 1920x1080 display is saved as width 1080, height 1920.
		if (metrics.widthPixels <= metrics.heightPixels)
		{
			BCConfigUtils.setScreenWidth(metrics.widthPixels);
			BCConfigUtils.setScreenHeight(metrics.heightPixels);
		}
		else
		{
			BCConfigUtils.setScreenWidth(metrics.heightPixels);
			BCConfigUtils.setScreenHeight(metrics.widthPixels);
		}

		// The pixel diagonal divided by the physical dots per inch gives the diagonal in inches.
		// For example, 1080x1920 at density 3.0 gives sqrt(1080² + 1920²) ≈ 2203, and 2203 / (3.0
		// × 160) ≈ 4.59.
		float size = (float) (Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels
				* metrics.heightPixels) / (metrics.density * DisplayMetrics.DENSITY_DEFAULT));
		BCConfigUtils.setScreenSize(size);

		mApi = BCApi.getInstance(context);

		// Handling results on the main looper lets init listeners touch views directly.
		mHandler = new Handler(mContext.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case INIT_SUCCESS:
					if (mListener != null)
					{
						mListener.onResult(true, null);
					}
					break;
				case INIT_FAIL:
					if (mListener != null)
					{
						mListener.onResult(false, "初始化错误");
					}
					break;
				}
			}
		};
	}

	/**
	 * The context matters only on the first call. Afterwards the cached instance is returned even
	 * for a different context, until exitAdSDK clears it.
	 */
	public static BCManager getInstance(Context context)
	{

		if (sInstance == null)
		{
			sInstance = new BCManager(context);
		}

		return sInstance;
	}

	/**
	 * 第三方上报
	 * 
	 * @param link
	 */
	private void thirdPartyRequest(final String link)
	{
		if (mContext == null)
		{
			return;
		}
		if (StringUtils.getInstance().isNullOrEmpty(link))
		{
			return;
		}
		LogUtils.v("访问第三方平台接口:" + link);
		// Fire-and-forget GET to a tracking link with no parameters, an empty cache name and an
		// empty success handler, so the response is dropped.
		CustomHttpClient.sendHttpRequestByHttpClientGet(mContext, link, null, "", new IStringResponseImpl()
		{
			@Override
			public void onSuccessful(String content)
			{

			}
		});

	}

	/**
	 * 更新feed流数据，需要按channelCode刷新
	 * 
	 * @param channelCode
	 * @param listener
	 */
	public void updateFeedListDataByChannelCode(final String channelCode, final OnFeedResultListener listener)
	{
		if (mContext == null)
		{
			return;
		}
		if (StringUtils.getInstance().isNullOrEmpty(channelCode))
		{
			return;
		}
		// 清除历史数据
		Iterator<Map.Entry<String, BCData>> itr = mAdDatasMap.entrySet().iterator();
		// Only FEED entries of this channel are removed before the refetch; entries of other
		// channels and types stay. If the new request brings nothing back, the channel is left
		// with no feed ads.
		while (itr.hasNext())
		{
			Map.Entry<String, BCData> entry = itr.next();
			if (BCType.FEED.equals(entry.getValue().type) && channelCode.equals(entry.getValue().channelCode))
			{
				itr.remove();
			}
		}
		// Returns before any data arrives; the listener is answered later and asynchronously.
		getRemoteFeedData(channelCode, listener);
	}

	/**
	 * 更新feed流数据
	 */
	private void getRemoteFeedData(final String channelCode, final OnFeedResultListener listener)
	{

		// Runs on a new thread. The listener is called from that thread or from the HTTP callback,
		// never through mHandler, so a UI caller has to switch threads itself.
		new Thread()
		{
			public void run()
			{
				ArrayList<BCNameValuePair> params = new ArrayList<BCNameValuePair>();
				// 通用的参数
				ConcurrentHashMap<String, String> param = BCApi.getInstance(mContext).getParams();
				// Empty keys or values and the PID entry are skipped. channelCode is appended only
				// when the common map was non-empty, so params ends up empty exactly when BCApi
				// held no common parameters, and then the listener gets an empty list at once.
				if (param != null && param.size() > 0)
				{
					for (Map.Entry<String, String> entry : param.entrySet())
					{
						String key = entry.getKey();
						String value = entry.getValue();
						if (!StringUtils.getInstance().isNullOrEmpty(key)
								&& !StringUtils.getInstance().isNullOrEmpty(value) && !key.equals(BCAppConstant.PID))
						{
							params.add(new BCNameValuePair(key, value));
						}
					}
					params.add(new BCNameValuePair("channelCode", channelCode));
				}

				if (params != null && params.size() > 0)
				{
					LogUtils.v("获取FEED数据");

					CustomHttpClient.sendHttpRequestByHttpClientGet(mContext, mApi.buildApiUrl(BCHttpConstant.URL_FOR_FEED), params, "",
							new IStringResponseImpl()
					{
						@Override
						public void onSuccessful(String content)
						{
							try
							{
								if (!StringUtils.getInstance().isNullOrEmpty(content))
								{
									List<BCData> list = new Gson().fromJson(content, new TypeToken<List<BCData>>()
									{

									}.getType());
									if (list != null && list.size() > 0)
									{
										BCData temp;
										int size = list.size();
										for (int i = 0; i < size; i++)
										{
											temp = list.get(i);
											// Only ads with a space are stored. The listener then
											// receives all FEED entries of this channel sorted by
											// position, including any stored by other fetches in
											// the meantime.
											if (temp != null && !StringUtils.getInstance().isNullOrEmpty(temp.space))
											{
												mAdDatasMap.put(temp.planId, temp);
											}
										}

									}
								}
								listener.onResult(getFeedDataByChannelCode(channelCode));
							}
							catch (Exception e)
							{
								// Any parse or storage failure reaches the listener as an empty
								// list rather than as an error.
								listener.onResult(new ArrayList<BCData>());
							}
						}
					});
				}
				else
				{
					listener.onResult(new ArrayList<BCData>());
				}
			}
		}.start();
	}

	/**
	 * 更新feed流数据
	 */
	private void getRemoteFeedData(String channelCode)
	{
		// Same request as the listener variant, but it starts on the calling thread and has no
		// result callback. Results only show up in mAdDatasMap, and failures are swallowed.
		ArrayList<BCNameValuePair> params = new ArrayList<BCNameValuePair>();
		// 通用的参数
		ConcurrentHashMap<String, String> param = BCApi.getInstance(mContext).getParams();
		if (param != null && param.size() > 0)
		{
			for (Map.Entry<String, String> entry : param.entrySet())
			{
				String key = entry.getKey();
				String value = entry.getValue();
				if (!StringUtils.getInstance().isNullOrEmpty(key) && !StringUtils.getInstance().isNullOrEmpty(value)
						&& !key.equals(BCAppConstant.PID))
				{
					params.add(new BCNameValuePair(key, value));
				}
			}
			params.add(new BCNameValuePair("channelCode", channelCode));
		}

		if (params != null && params.size() > 0)
		{

			LogUtils.v("获取FEED数据");

			CustomHttpClient.sendHttpRequestByHttpClientGet(mContext, mApi.buildApiUrl(BCHttpConstant.URL_FOR_FEED), params, "",
					new IStringResponseImpl()
					{
						@Override
						public void onSuccessful(String content)
						{
							try
							{
								if (!StringUtils.getInstance().isNullOrEmpty(content))
								{
									List<BCData> list = new Gson().fromJson(content, new TypeToken<List<BCData>>()
									{

									}.getType());
									if (list != null && list.size() > 0)
									{
										BCData temp;
										int size = list.size();
										for (int i = 0; i < size; i++)
										{
											temp = list.get(i);
											// MP4 ads get their videoUrl filled in the same way
											// doInit does it.
											if (BCStyleCode.MP4.equals(temp.adStyle))
											{
												if (!StringUtils.getInstance().isNullOrEmpty(temp.content.url))
												{
													temp.content.videoUrl = temp.content.url;
												}
												else
												{
													temp.content.videoUrl = temp.content.fileName;
												}
												if (temp.content.videoUrl == null)
												{
													temp.content.videoUrl = "";
												}

											}
											if (temp != null && !StringUtils.getInstance().isNullOrEmpty(temp.space))
											{
												mAdDatasMap.put(temp.planId, temp);
											}
										}

									}
								}
							}
							catch (Exception e)
							{

							}
						}
					});
		}
	}

	/**
	 * 设置OAID
	 * 
	 * @param oaid
	 */
	public static void setDeviceOAID(String oaid)
	{
		// An empty OAID is ignored, and any earlier value is kept.
		if (StringUtils.getInstance().isNullOrEmpty(oaid))
		{
			return;
		}
		BCConfigUtils.setOaid(oaid);
		// The refresh only runs when an instance with an API exists; otherwise the OAID stays in
		// BCConfigUtils until getParams reads it at init.
		if (sInstance != null && sInstance.mApi != null)
		{
			// 触发一次刷新
			sInstance.mApi.getParams();
		}

	}

	/**
	 * Builds the common request parameters in a fixed order: user info from BCApi, the app id, the
	 * OAID, the manually set area, and finally any fields from the cached BCAppInfo file that are
	 * still missing. The result is handed to BCApi.setParams, which is where every other request
	 * reads it from. On an exception it only logs, and returns the list built so far without
	 * saving it.
	 */
	private ArrayList<BCNameValuePair> getParams(String app)
	{
		ArrayList<BCNameValuePair> params = new ArrayList<BCNameValuePair>();
		try
		{
			// 用户信息
			params.addAll(BCApi.getInstance(mContext).getUserInfoParams());

			// An empty app id is left out rather than sent as an empty value.
			if (!StringUtils.getInstance().isNullOrEmpty(app))
			{
				params.add(new BCNameValuePair(BCAppConstant.APPID, app));
			}

			// 获取厂商的OaId
			if (!StringUtils.getInstance().isNullOrEmpty(BCConfigUtils.getOaid()))
			{
				params.add(new BCNameValuePair(BCAppConstant.OAID, BCConfigUtils.getOaid()));
			}

			// 获取手动设置的area
			if (!StringUtils.getInstance().isNullOrEmpty(BCConfigUtils.getArea()))
			{
				params.add(new BCNameValuePair(BCAppConstant.AREA, BCConfigUtils.getArea()));
			}

			// 读取缓存参数
			CacheFile localCache = FileUtils.getStringCache(BCFileConstant.FILE_CONSTANT_PARAMS, mContext);
			// The cached BCAppInfo only fills gaps. Each of area, userId, userName, channel and
			// mobile is appended only when the earlier steps gave no non-empty value for that key.
			if (localCache != null && !StringUtils.getInstance().isNullOrEmpty(localCache.fileContent))
			{
				BCAppInfo appInfo = new Gson().fromJson(localCache.fileContent, new TypeToken<BCAppInfo>()
				{

				}.getType());
				if (appInfo != null)
				{
					// If the earlier steps produced no parameters at all, nothing from the cache
					// file is merged either.
					if (params != null && params.size() > 0)
					{
						// 加上之前已有的参数
						HashMap<String, String> temp = new HashMap<String, String>();
						// Lookup table of the values already present; empty values are left out,
						// so an empty entry counts as missing and can be filled from the cache.
						for (BCNameValuePair s : params)
						{
							if (s != null)
							{
								String key = s.getName();
								String value = s.getValue();
								if (!StringUtils.getInstance().isNullOrEmpty(key)
										&& !StringUtils.getInstance().isNullOrEmpty(value))
								{
									temp.put(key, value);
								}
							}
						}

						// 手动设置的area优先
						if (!temp.containsKey(BCAppConstant.AREA)
								|| StringUtils.getInstance().isNullOrEmpty(temp.get(BCAppConstant.AREA)))
						{
							// For example, if initAdSDK stored an area, the cached area is
							// ignored; if no earlier step supplied a userId, the cached userId is
							// appended.
							if (!StringUtils.getInstance().isNullOrEmpty(appInfo.area))
							{
								params.add(new BCNameValuePair(BCAppConstant.AREA, appInfo.area));
							}
						}

						if (!temp.containsKey(BCAppConstant.USERID)
								|| StringUtils.getInstance().isNullOrEmpty(temp.get(BCAppConstant.USERID)))
						{
							if (!StringUtils.getInstance().isNullOrEmpty(appInfo.userId))
							{
								params.add(new BCNameValuePair(BCAppConstant.USERID, appInfo.userId));
							}
						}

						if (!temp.containsKey(BCAppConstant.USERNAME)
								|| StringUtils.getInstance().isNullOrEmpty(temp.get(BCAppConstant.USERNAME)))
						{
							if (!StringUtils.getInstance().isNullOrEmpty(appInfo.userName))
							{
								params.add(new BCNameValuePair(BCAppConstant.USERNAME, appInfo.userName));
							}
						}

						if (!temp.containsKey(BCAppConstant.CHANNEL)
								|| StringUtils.getInstance().isNullOrEmpty(temp.get(BCAppConstant.CHANNEL)))
						{
							if (!StringUtils.getInstance().isNullOrEmpty(appInfo.channel))
							{
								params.add(new BCNameValuePair(BCAppConstant.CHANNEL, appInfo.channel));
							}
						}

						if (!temp.containsKey(BCAppConstant.MOBILE)
								|| StringUtils.getInstance().isNullOrEmpty(temp.get(BCAppConstant.MOBILE)))
						{
							if (!StringUtils.getInstance().isNullOrEmpty(appInfo.mobile))
							{
								params.add(new BCNameValuePair(BCAppConstant.MOBILE, appInfo.mobile));
							}
						}
					}
				}
			}

			// 保存通用参数
			BCApi.getInstance(mContext).setParams(params);

		}
		catch (Exception e)
		{
			// Callers still receive whatever was collected before the failure.
			Log.e("mark", "exception" + e);
			e.printStackTrace();
		}

		return params;
	}

	/**
	 * 获取版本信息
	 */
	public String getVersionName()
	{
		// Fixed string; doInit prints it in the init log.
		return "v1.4.100";
	}

	/**
	 * 初始化
	 */
	private void doInit(OnInitResultListener listener, String app)
	{
		// Runs on the main thread because initAdSDK posts it through mHandler. The request is
		// asynchronous, and its callback does all the parsing.
		LogUtils.i("初始化BC广告SDK,当前Version:" + getVersionName());

		// The shared AudioManager is fetched only once, but the current music volume is read again
		// on every init and handed to BCPlayerInstance.
		if (mAudioManager == null)
		{
			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}

		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null)
		{
			BCPlayerInstance.mLastVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}

		mEnterHome = false;
		// The listener is stored before the request starts because the handler reads mListener
		// when the result message arrives.
		this.mListener = listener;

		BCManager.mAppId = app;

		// Rebuilds and saves the common parameters, so every later request uses this app id, area
		// and OAID.
		ArrayList<BCNameValuePair> params = getParams(mAppId);
		LogUtils.v("SDK初始化获取数据");
		// FILE_CONSTANT_BC_LIST is passed as the cache name here, while the other requests in this
		// class pass an empty one.
		CustomHttpClient.sendHttpRequestByHttpClientGet(mContext, mApi.buildApiUrl(BCHttpConstant.URL_FOR_INIT), params, BCFileConstant.FILE_CONSTANT_BC_LIST,
				new IStringResponseImpl()
				{
					@Override
					public void onSuccessful(String content)
					{

						try
						{
							// 是否是开屏广告
							BCData open = null;
							// Each init replaces the whole map, including feed entries loaded
							// earlier.
							mAdDatasMap.clear();
							// An empty body reports failure but still continues to the open-ad
							// cleanup below, with no open ad found.
							if (StringUtils.getInstance().isNullOrEmpty(content))
							{
								mHandler.sendEmptyMessage(INIT_FAIL);
							}
							else
							{
								List<BCData> list = new Gson().fromJson(content, new TypeToken<List<BCData>>()
								{

								}.getType());
								if (list != null && list.size() > 0)
								{
									for (BCData temp : list)
									{
										if (temp != null)
										{

											// MP4 ads take videoUrl from content.url, otherwise
											// from content.fileName, otherwise the empty string.
											// So an empty url with a fileName set gives the
											// fileName, and both missing gives "".
											if (BCStyleCode.MP4.equals(temp.adStyle))
											{
												if (!StringUtils.getInstance().isNullOrEmpty(temp.content.url))
												{
													temp.content.videoUrl = temp.content.url;
												}
												else
												{
													temp.content.videoUrl = temp.content.fileName;
												}
												if (temp.content.videoUrl == null)
												{
													temp.content.videoUrl = "";
												}

											}
											// Ads are stored before the filters below, so even ads
											// that skip media caching are visible to the query
											// methods. An ad with a null planId throws here, which
											// ends the loop and sends INIT_FAIL.
											mAdDatasMap.put(temp.planId, temp);
											// When several open-screen ads come back, the last one
											// in the list wins.
											if (!StringUtils.getInstance().isNullOrEmpty(temp.type)
													&& temp.type.equals(BCType.F_OPEN))
											{
												open = temp;
											}

											// GIF ads of type FEED or T_FOCUS stay in the map but
											// skip media caching here.
											if ((!StringUtils.getInstance().isNullOrEmpty(temp.adStyle) && !StringUtils
													.getInstance().isNullOrEmpty(temp.type))
													&& (temp.adStyle.equals(BCStyleCode.GIF))
													&& (temp.type.equals(BCType.FEED) || temp.type.equals(BCType.T_FOCUS)))
											{
												continue;
											}
											if (temp != null)
											{
												doCacheOpenImg(temp);
												doCacheOpenVideo(temp);
												doCacheGif(temp);
											}

										}

									}

									// Success is sent as soon as the list is stored; image
									// downloads started on their own threads above may still be
									// running.
									mHandler.sendEmptyMessage(INIT_SUCCESS);
								}
								else
								{
									// An empty list clears the saved open ad, because a call with
									// expireDate 0 always deletes the cache file.
									deleteOpenAdCacheDate(0L);
									mHandler.sendEmptyMessage(INIT_FAIL);
								}
							}

							if (open != null)
							{
								// The server's reopen value feeds getOpenDataInterval, and the
								// open ad is written as JSON so getOpenViewData can read it
								// without a request.
								mOpenDataInterval = open.reopen;
								String json = new Gson().toJson(open);
								if (!StringUtils.getInstance().isNullOrEmpty(json))
								{
									FileUtils.saveStringToCache(mContext, BCFileConstant.FILE_CONSTANT_OPEN, json);
								}
							}

							// 删除旧的开屏缓存数据
							int level = 0;
							try
							{
								// A missing or non-numeric level leaves 0.
								level = open != null ? Integer.parseInt(open.level) : 0;
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							// The expiry handling runs when there is no open ad, or when its level
							// is above 2. With no open ad, the expireDate of a new empty BCData is
							// used. With level 3 and an expireDate already in the past, the file
							// written just above is deleted again and the stored end time is reset
							// to 0.
							if (open == null || level > 2)
							{
								if (open == null)
								{
									open = new BCData();
								}
								deleteOpenAdCacheDate(open.expireDate);
								open.space = "all." + BCType.F_OPEN;
							}

						}
						catch (Exception e)
						{
							// Any failure, including malformed JSON, is reported to the listener
							// as INIT_FAIL.
							e.printStackTrace();
							mHandler.sendEmptyMessage(INIT_FAIL);
						}

					}
				});
	}

	/**
	 * 缓存视频
	 * 
	 * @param temp
	 */
	private void doCacheOpenVideo(final BCData temp)
	{

		// 是否是开屏广告
		String type = temp.type;
		// Only open-screen ads are handled; every other type returns at once.
		if (StringUtils.getInstance().isNullOrEmpty(type) || !type.equals(BCType.F_OPEN))
		{
			return;
		}

		// For MP4 both the video and its cover image are prefetched: saveVideo is called directly,
		// while the image load gets its own thread.
		if (BCStyleCode.MP4.equals(temp.adStyle))
		{
			String url = BCApi.getInstance(mContext).getMediaUrl(temp);
			final String imgUrl = BCApi.getInstance(mContext).getImageUrl(temp);
			if (!StringUtils.getInstance().isNullOrEmpty(url))
			{
				VideoCacheManager fileMgr = new VideoCacheManager();
				fileMgr.setContext(mContext);
				fileMgr.setMediaPath(url);
				fileMgr.saveVideo();
			}
			if (!StringUtils.getInstance().isNullOrEmpty(imgUrl))
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						ImageUtils.loadImage(mContext, imgUrl);
					}
				}).start();
			}
		}
	}

	/**
	 * 开屏广告MP4路径
	 * 
	 * @return
	 */
	public String getOpenViewVideoFile(BCData temp)
	{
		String videoPath = "";
		// Maps the ad's media URL to its local cache path through VideoCacheManager; non-MP4 ads
		// give the empty string.
		if (temp.adStyle.equals(BCStyleCode.MP4))
		{
			VideoCacheManager fileMgr = new VideoCacheManager();
			fileMgr.setContext(mContext);
			fileMgr.setMediaPath(BCApi.getInstance(mContext).getMediaUrl(temp));
			videoPath = fileMgr.getLocalPath();
		}
		return videoPath;
	}

	/**
	 * Prefetches the image of an open-screen IMG ad on a new thread through ImageUtils; other
	 * types or styles, and empty image URLs, are ignored.
	 */
	private void doCacheOpenImg(final BCData temp)
	{

		// 是否是开屏广告
		String type = temp.type;
		if (StringUtils.getInstance().isNullOrEmpty(type) || !type.equals(BCType.F_OPEN))
		{
			return;
		}

		if (BCStyleCode.IMG.equals(temp.adStyle))
		{
			final String url = BCApi.getInstance(mContext).getImageUrl(temp);
			if (!StringUtils.getInstance().isNullOrEmpty(url))
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						ImageUtils.loadImage(mContext, url);
					}
				}).start();
			}

		}
	}

	/**
	 * Caches any GIF-style ad whatever its type, but only when MediaManager reports no local path
	 * yet for its image URL, so a GIF already on disk is not downloaded again.
	 */
	private void doCacheGif(BCData temp)
	{
		// 是否是GIF广告
		String type = temp.adStyle;
		if (StringUtils.getInstance().isNullOrEmpty(type) || !type.equals(BCStyleCode.GIF))
		{
			return;
		}
		String url = BCApi.getInstance(mContext).getImageUrl(temp);
		if (!StringUtils.getInstance().isNullOrEmpty(url))
		{
			// 緩存GIF圖片
			MediaManager fileMgr = new MediaManager();
			fileMgr.setMediaPath(url);
			String filePath = fileMgr.getLocalPath();
			if (StringUtils.getInstance().isNullOrEmpty(filePath))
			{
				fileMgr.saveMedia();
			}
		}
	}

	/**
	 * 删除缓存
	 * 
	 * @return
	 */
	private boolean deleteOpenAdCacheDate(long expireDate)
	{
		// Returns true when the saved open ad was deleted, and false only when expireDate is still
		// in the future.
		boolean remove = true;

		// 更新开屏广告对外展示
		if (Utils.getCacheEndTime("all.F_OPEN", mContext) == 0L)
		{
			// The end time for all.F_OPEN is recorded only when none is stored yet (value 0), so
			// later calls do not move an existing end time.
			Utils.setCacheEndTime("all.F_OPEN", expireDate, mContext);
		}

		// An expireDate of 0 or below means no expiry is known, and the file is removed at once. A
		// positive value deletes only when the current time has reached it.
		if (expireDate > 0)
		{
			// 如果缓存已过期
			if (System.currentTimeMillis() >= expireDate)
			{
				// Resetting the end time to 0 lets the next call record a new one.
				Utils.setCacheEndTime("all.F_OPEN", 0L, mContext);
				// 删除存储下来的
				FileUtils.deleteCacheFile(mContext, BCFileConstant.FILE_CONSTANT_FILE_FOLDER, BCFileConstant.FILE_CONSTANT_OPEN);

			}
			else
			{
				remove = false;
			}
		}
		else
		{
			// 删除存储下来的
			FileUtils.deleteCacheFile(mContext, BCFileConstant.FILE_CONSTANT_FILE_FOLDER, BCFileConstant.FILE_CONSTANT_OPEN);
		}
		return remove;
	}

	/**
	 * 获取最新广告数据
	 */
	private void getRemoteAdData(BCData temp)
	{
		// Refreshes the ads of one space. The open-screen space is handed to
		// getRemoteOpenAdData(temp); any other space is requested with the common parameters plus
		// PID set to that space.
		if (temp == null)
		{
			return;
		}
		if (StringUtils.getInstance().isNullOrEmpty(temp.space))
		{
			return;
		}
		if (temp.space.equals("all.F_OPEN"))
		{
			getRemoteOpenAdData(temp);
		}
		else
		{
			ArrayList<BCNameValuePair> params = new ArrayList<BCNameValuePair>();
			// 通用的参数
			ConcurrentHashMap<String, String> param = BCApi.getInstance(mContext).getParams();
			if (param != null && param.size() > 0)
			{
				for (Map.Entry<String, String> entry : param.entrySet())
				{
					String key = entry.getKey();
					String value = entry.getValue();
					if (!StringUtils.getInstance().isNullOrEmpty(key)
							&& !StringUtils.getInstance().isNullOrEmpty(value) && !key.equals(BCAppConstant.PID))
					{
						params.add(new BCNameValuePair(key, value));
					}
				}
			}

			// Without common parameters in BCApi, no request is sent at all.
			if (params != null && params.size() > 0)
			{
				// Any PID from the common parameters was skipped above, so exactly one PID goes
				// out, naming this space.
				params.add(new BCNameValuePair(BCAppConstant.PID, temp.space));
				LogUtils.v("更新单个广告数据");

				CustomHttpClient.sendHttpRequestByHttpClientGet(mContext, mApi.buildApiUrl(BCHttpConstant.URL_FOR_AD), params, "",
						new IStringResponseImpl()
						{
							@Override
							public void onSuccessful(String content)
							{

								try
								{
									if (!StringUtils.getInstance().isNullOrEmpty(content))
									{
										List<BCData> list = new Gson().fromJson(content, new TypeToken<List<BCData>>()
										{

										}.getType());
										if (list != null && list.size() > 0)
										{
											for (BCData temp : list)
											{
												// Same MP4 videoUrl fallback as in doInit.
												if (BCStyleCode.MP4.equals(temp.adStyle))
												{
													if (!StringUtils.getInstance().isNullOrEmpty(temp.content.url))
													{
														temp.content.videoUrl = temp.content.url;
													}
													else
													{
														temp.content.videoUrl = temp.content.fileName;
													}
													if (temp.content.videoUrl == null)
													{
														temp.content.videoUrl = "";
													}

												}
											}
											BCData temp;
											int size = list.size();
											for (int i = 0; i < size; i++)
											{
												temp = list.get(i);
												// Keeps every ad except GIF ads of type FEED or
												// T_FOCUS. Kept ads that have a space overwrite any
												// entry with the same planId, and the GIF ones among
												// them are cached.
												if ((temp == null || StringUtils.getInstance().isNullOrEmpty(
														temp.adStyle)
														|| StringUtils.getInstance().isNullOrEmpty(temp.type) || !temp.adStyle
															.equals(BCStyleCode.GIF))
														|| (!temp.type.equals(BCType.FEED) && !temp.type.equals(BCType.T_FOCUS)))
												{
													if (temp != null
															&& !StringUtils.getInstance().isNullOrEmpty(temp.space))
													{
														mAdDatasMap.put(temp.planId, temp);
														if (!StringUtils.getInstance().isNullOrEmpty(temp.adStyle)
																&& temp.adStyle.equals(BCStyleCode.GIF))
														{
															// 緩存GIF圖片
															doCacheGif(temp);
														}
													}
												}

											}

										}
									}
								}
								catch (Exception e)
								{

								}
							}
						});
			}
		}
	}

	/**
	 * 获取开屏广告数据
	 */
	private void getRemoteOpenAdData(BCData temp, final OnGetDataListener listener)
	{
		// Fetches the open ad for getOpenViewData and always answers the listener. The answer is
		// null on missing input, no parameters, an empty reply or an unparsable reply.
		if (temp == null)
		{
			listener.onGetData(null);
			return;
		}
		if (StringUtils.getInstance().isNullOrEmpty(temp.space))
		{
			listener.onGetData(null);
			return;
		}

		// Unlike the other fetches, this rebuilds the common parameters through getParams from the
		// cached BCAppInfo and the last app id. It therefore does not depend on parameters already
		// held by BCApi, and it saves them again.
		ArrayList<BCNameValuePair> params = getParams(mAppId);
		if (params != null && params.size() > 0)
		{
			params.add(new BCNameValuePair(BCAppConstant.PID, temp.space));
			CustomHttpClient.sendHttpRequestByHttpClientGet(mContext, mApi.buildApiUrl(BCHttpConstant.URL_FOR_AD), params, "",
					new IStringResponseImpl()
					{
						@Override
						public void onSuccessful(String content)
						{
							try
							{
								BCData temp = null;
								if (!StringUtils.getInstance().isNullOrEmpty(content))
								{
									List<BCData> list = new Gson().fromJson(content, new TypeToken<List<BCData>>()
									{

									}.getType());
									if (list != null && list.size() > 0)
									{
										// Only the first returned ad is used, and it is neither
										// stored in mAdDatasMap nor written to the open cache
										// file.
										temp = list.get(0);
										returnMain(temp, listener);
									}
									else
									{
										returnMain(null, listener);
									}
								}
								else
								{
									returnMain(null, listener);
								}

							}
							catch (Exception e)
							{

								returnMain(null, listener);
							}
						}
					});
		}
		else
		{
			returnMain(null, listener);
		}

	}

	/**
	 * An ad with a style starts media caching and is handed to the listener through mHandler 2800
	 * ms later on the main thread. Null or style-less data goes to the listener at once, on
	 * whatever thread made the call.
	 */
	private void returnMain(final BCData temp, final OnGetDataListener listener)
	{
		// 有数据时先缓存，延迟2800毫秒再回调

		if (temp != null && !StringUtils.getInstance().isNullOrEmpty(temp.adStyle))
		{

			doCacheGif(temp);
			doCacheOpenImg(temp);
			doCacheOpenVideo(temp);
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onGetData(temp);
				}
			}, 2800);
		}
		else
		{
			listener.onGetData(temp);
		}
	}

	/**
	 * 获取开屏广告数据
	 */
	private void getRemoteOpenAdData(BCData temp)
	{
		// Background refresh of the saved open ad, reached from getRemoteAdData. It uses BCApi's
		// common parameters and takes the first ad. It updates mOpenDataInterval, starts media
		// caching and overwrites the open cache file. There is no callback, and errors are
		// dropped.
		if (temp == null)
		{
			return;
		}
		if (StringUtils.getInstance().isNullOrEmpty(temp.space))
		{
			return;
		}
		ArrayList<BCNameValuePair> params = new ArrayList<BCNameValuePair>();
		// 通用的参数
		ConcurrentHashMap<String, String> param = BCApi.getInstance(mContext).getParams();
		if (param != null && param.size() > 0)
		{
			for (Map.Entry<String, String> entry : param.entrySet())
			{
				String key = entry.getKey();
				String value = entry.getValue();
				if (!StringUtils.getInstance().isNullOrEmpty(key) && !StringUtils.getInstance().isNullOrEmpty(value)
						&& !key.equals(BCAppConstant.PID))
				{
					params.add(new BCNameValuePair(key, value));
				}
			}
		}

		if (params != null && params.size() > 0)
		{

			params.add(new BCNameValuePair(BCAppConstant.PID, temp.space));
			LogUtils.v("获取开屏广告");

			CustomHttpClient.sendHttpRequestByHttpClientGet(mContext, mApi.buildApiUrl(BCHttpConstant.URL_FOR_AD), params, "",
					new IStringResponseImpl()
					{
						@Override
						public void onSuccessful(String content)
						{
							try
							{
								if (!StringUtils.getInstance().isNullOrEmpty(content))
								{
									List<BCData> list = new Gson().fromJson(content, new TypeToken<List<BCData>>()
									{

									}.getType());

									if (list != null && list.size() > 0)
									{
										BCData temp = list.get(0);
										if (BCStyleCode.MP4.equals(temp.adStyle))
										{
											if (!StringUtils.getInstance().isNullOrEmpty(temp.content.url))
											{
												temp.content.videoUrl = temp.content.url;
											}
											else
											{
												temp.content.videoUrl = temp.content.fileName;
											}
											if (temp.content.videoUrl == null)
											{
												temp.content.videoUrl = "";
											}

										}

										if (temp != null && !StringUtils.getInstance().isNullOrEmpty(temp.space))
										{
											mOpenDataInterval = temp.reopen;
											if (!StringUtils.getInstance().isNullOrEmpty(temp.adStyle))
											{
												doCacheGif(temp);
												doCacheOpenImg(temp);
												doCacheOpenVideo(temp);
											}
										}

										String json = new Gson().toJson(temp);
										if (!StringUtils.getInstance().isNullOrEmpty(json))
										{
											FileUtils.saveStringToCache(mContext, BCFileConstant.FILE_CONSTANT_OPEN, json);
										}
										else
										{
											deleteOpenAdCacheDate(0L);
										}

									}
								}

							}
							catch (Exception e)
							{

							}
						}
					});
		}
	}

	/**
	 * 初始化广告
	 * 
	 * @param listener
	 */
	public void initAdSDK(String area, OnInitResultListener listener, String app)
	{
		if (mContext == null)
		{
			return;
		}
		// The manual area is stored before init, so getParams adds it and it takes precedence over
		// the cached area.
		BCConfigUtils.setArea(area);
		initAdSDK(listener, app);
	}

	/**
	 * 初始化广告
	 * 
	 * @param listener
	 */
	public void initAdSDK(final OnInitResultListener listener, final String app)
	{
		if (mContext == null)
		{
			return;
		}
		// This overload always targets the built-in API endpoint; the four-argument variant takes
		// the endpoint as a parameter.
		BCApi.getInstance(mContext).setApiEnd("http://ad-api.example");
		// Posting with zero delay defers doInit to a later turn of the main looper. So this call
		// returns first, and doInit runs on the main thread even when initAdSDK is called from
		// another thread.
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				doInit(listener, app);
			}
		}, 0);
	}

	/**
	 * 初始化广告
	 * 
	 * @param listener
	 */
	public void initAdSDK(String area, OnInitResultListener listener, String app, String apiEnd)
	{
		if (mContext == null)
		{
			return;
		}
		BCConfigUtils.setArea(area);
		initAdSDK(listener, app, apiEnd);
	}

	/**
	 * 初始化广告
	 * 
	 * @param listener
	 */
	public void initAdSDK(final OnInitResultListener listener, final String app, final String apiEnd)
	{
		if (mContext == null)
		{
			return;
		}
		// The endpoint has to be set before doInit runs, because doInit builds the init URL
		// through buildApiUrl.
		BCApi.getInstance(mContext).setApiEnd(apiEnd);
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				doInit(listener, app);
			}
		}, 0);
	}

	/**
	 * 获取开屏广告数据
	 * 
	 * @param listener
	 */
	public void getOpenViewData(final OnGetDataListener listener)
	{
		if (mContext == null)
		{
			return;
		}
		// doInBackground reads the cache file off the main thread; onPostExecute runs on the main
		// thread and chooses between the cached ad and a network fetch.
		new AsyncTask<String, Integer, BCData>()
		{

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected BCData doInBackground(String... params)
			{

				BCData temp = null;
				try
				{
					CacheFile localCache = FileUtils.getStringCache(BCFileConstant.FILE_CONSTANT_OPEN, mContext);
					if (localCache == null)
					{
						return temp;
					}
					else
					{
						if (StringUtils.getInstance().isNullOrEmpty(localCache.fileContent))
						{
							return temp;
						}
						else
						{
							try
							{
								temp = new Gson().fromJson(localCache.fileContent, new TypeToken<BCData>()
								{

								}.getType());
							}
							catch (Exception e)
							{
								e.printStackTrace();
								temp = null;
							}
							// A cached ad counts only if its content has a fileName or a url;
							// anything else yields null and forces a fetch.
							if (temp != null && temp.content != null)
							{
								if (!StringUtils.getInstance().isNullOrEmpty(temp.content.fileName)
										|| !StringUtils.getInstance().isNullOrEmpty(temp.content.url))
								{
									return temp;
								}
								else
								{
									temp = null;
								}
							}
							else
							{
								temp = null;
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				return temp;
			}

			@Override
			protected void onPostExecute(BCData bcData)
			{
				// Without a listener the cache file is still read, but nothing else happens.
				if (listener != null)
				{
					if (bcData != null)
					{
						// An expireDate of 0, or any time already passed, discards the cached copy
						// and leads to a fetch.
						if ((System.currentTimeMillis() > bcData.expireDate))
						{
							bcData = null;
						}
					}
					if (bcData == null)
					{
						// The placeholder only needs space set to all.F_OPEN. That fetch then
						// answers the listener, after a delay when an ad comes back.
						BCData temp = new BCData();
						temp.space = "all." + BCType.F_OPEN;
						getRemoteOpenAdData(temp, listener);
					}
					else
					{
						listener.onGetData(bcData);
					}
				}
			}
		}.execute();
	}

	/**
	 * 设置是否进入首页
	 * 
	 * @param enterHome
	 */
	public void setEnterHome(boolean enterHome)
	{
		this.mEnterHome = enterHome;
	}

	/**
	 * 退出SDK
	 */
	public void exitAdSDK()
	{
		setEnterHome(true);
		// Only the instance reference is cleared. Static fields such as mAppId, the current
		// listeners and mAudioManager keep their values, while the next getInstance starts with an
		// empty ad map.
		sInstance = null;
	}

	/**
	 * 跳转到广告详情
	 * 
	 * @param context  当前Activity
	 * @param data     广告数据
	 * @param listener 监听
	 */
	public boolean forwardAdDetail(Context context, BCData data, OnShareListener listener, boolean open)
	{
		if (mContext == null)
		{
			return false;
		}
		if (context == null)
		{
			return false;
		}
		if (data == null)
		{
			return false;
		}

		// Returns true when an activity was started or the OP_A listener was called. An exception
		// from startActivity is caught, and the value reached so far is returned.
		boolean ret = false;
		try
		{
			// 拨打电话权限
			boolean callPermission = false;

			if (StringUtils.getInstance().isNullOrEmpty(data.actionCode))
			{
				return ret;
			}

			// 点击录播跳转站内优先于应用下载
			if (open)
			{
				// With open set, a non-empty androidLink is opened before actionCode is even
				// looked at, so it takes precedence over every action.
				if (!StringUtils.getInstance().isNullOrEmpty(data.androidLink))
				{
					String val = data.androidLink.trim();
					if (!val.startsWith("http"))
					{
						if (!val.startsWith("https"))
						{
							val = "http://" + val;
						}
					}

					Uri uri = Uri.parse(val);
					if (uri != null)
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						return true;
					}
				}
			}

			String action = data.actionCode;
			// An OP_A ad with no listener matches none of the branches below and returns false.
			if (action.equals(BCActionCode.OP_A) && listener != null)
			{
				listener.onJumpApp(context, data);
				ret = true;
			}
			else if (action.equals(BCActionCode.CALL))
			{
				if (!StringUtils.getInstance().isNullOrEmpty(data.phoneNo))
				{
					// The dialer opens only when this package holds CALL_PHONE; without that
					// permission the method returns false.
					int hasPermission = mContext.getPackageManager().checkPermission(Manifest.permission.CALL_PHONE,
							mContext.getPackageName());

					boolean systemCall = hasPermission == PackageManager.PERMISSION_GRANTED;
					if (systemCall)
					{
						callPermission = systemCall;
					}

					if (callPermission)
					{
						context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.phoneNo.trim()))); // 打开拨号界面，由用户确认拨打
						ret = true;
					}
				}
			}
			else if (action.equals(BCActionCode.OP_I))
			{
				// The in-app detail page is launched, and the method reports true once launch
				// returns.
				BCDetailActivity.launch(context, data, listener, null);
				ret = true;
			}
			else if (action.equals(BCActionCode.OP_O))
			{
				if (!StringUtils.getInstance().isNullOrEmpty(data.clickTarget))
				{
					String val = data.clickTarget.trim();
					if (!val.startsWith("http"))
					{
						if (!val.startsWith("https"))
						{
							val = "http://" + val;
						}
					}

					Uri uri = Uri.parse(val);
					if (uri != null)
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						return true;
					}
				}
			}

			// DOWN is tested in its own if, outside the else chain. Since actionCode holds one
			// value, only DOWN ads reach this body, and they open androidInfoPage with the same
			// http prefixing.
			if (action.equals(BCActionCode.DOWN))
			{
				if (!StringUtils.getInstance().isNullOrEmpty(data.androidInfoPage))
				{
					String val = data.androidInfoPage.trim();
					if (!val.startsWith("http"))
					{
						if (!val.startsWith("https"))
						{
							val = "http://" + val;
						}
					}

					Uri uri = Uri.parse(val);
					if (uri != null)
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						ret = true;
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 判断广告是否可以跳转详情（不执行跳转）
	 * 
	 * @param context  当前Activity
	 * @param data     广告数据
	 */
	public boolean forwardAdDetailWithoutAction(Context context, BCData data, boolean open)
	{
		if (mContext == null)
		{
			return false;
		}
		if (context == null)
		{
			return false;
		}
		if (data == null)
		{
			return false;
		}

		// Predicts forwardAdDetail without starting anything, but its rules differ: OP_A is true
		// even with no listener, CALL needs only a phone number and not the permission, OP_I needs
		// a clickTarget or an androidLink, and no http prefix is added.
		boolean ret = false;
		try
		{
			if (StringUtils.getInstance().isNullOrEmpty(data.actionCode))
			{
				return false;
			}

			// 点击录播跳转站内优先于应用下载
			if (open)
			{
				// With open set, any non-empty androidLink alone gives true, as in
				// forwardAdDetail.
				if (!StringUtils.getInstance().isNullOrEmpty(data.androidLink))
				{
					Uri uri = Uri.parse(data.androidLink.trim());
					if (uri != null)
					{
						return true;
					}
				}
			}

			String action = data.actionCode;
			if (action.equals(BCActionCode.OP_A))
			{
				return true;
			}
			else if (action.equals(BCActionCode.CALL) && !StringUtils.getInstance().isNullOrEmpty(data.phoneNo))
			{
				return true;
			}
			// 点击
			else if (action.equals(BCActionCode.OP_I) && (!StringUtils.getInstance().isNullOrEmpty(data.clickTarget)
					|| !StringUtils.getInstance().isNullOrEmpty(data.androidLink)))
			{
				// 点击可以直接跳转
				return true;
			}
			else if (action.equals(BCActionCode.OP_O) && !StringUtils.getInstance().isNullOrEmpty(data.clickTarget)
					&& Uri.parse(data.clickTarget.trim()) != null)
			{
				return true;
			}
			else if (action.equals(BCActionCode.DOWN) && !StringUtils.getInstance().isNullOrEmpty(data.androidInfoPage))
			{
				Uri uri = Uri.parse(data.androidInfoPage.trim());
				if (uri == null)
				{
					ret = false;
				}
				else
				{
					ret = true;
				}
			}
			else
			{
				ret = false;
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 获取分享标题
	 * 
	 * @return
	 */
	public String getShareTitle(BCData data)
	{
		// Null data and an empty title both give the empty string, never null.
		if (data == null)
		{
			return "";
		}

		if (!StringUtils.getInstance().isNullOrEmpty(data.shareTitle))
		{
			return data.shareTitle;
		}
		else
		{
			return "";
		}

	}

	/**
	 * 获取分享图片
	 * 
	 * @return
	 */
	public String getShareImgUrl(BCData data)
	{
		if (data == null)
		{
			return "";
		}

		// The share image comes from shareUrl; the result is empty when that field is absent.
		if (!StringUtils.getInstance().isNullOrEmpty(data.shareUrl))
		{
			return data.shareUrl;
		}
		else
		{
			return "";
		}
	}

	/**
	 * 获取分享链接
	 * 
	 * @return
	 */
	public String getShareUrl(BCData data)
	{
		if (data == null)
		{
			return "";
		}

		// Priority is clickTarget, then androidInfoPage, then androidLink only for DOWN ads. For
		// example, a DOWN ad with only androidLink set shares that link, while an OP_O ad with
		// only androidLink shares the empty string.
		if (!StringUtils.getInstance().isNullOrEmpty(data.clickTarget))
		{
			return data.clickTarget;
		}
		else if (!StringUtils.getInstance().isNullOrEmpty(data.androidInfoPage))
		{
			return data.androidInfoPage;
		}
		else if (!StringUtils.getInstance().isNullOrEmpty(data.actionCode) && data.actionCode.equals(BCActionCode.DOWN))
		{
			if (!StringUtils.getInstance().isNullOrEmpty(data.androidLink))
			{
				return data.androidLink;
			}
			else
			{
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * 获取刷新轮询时间间隔
	 * 
	 * @return
	 */
	public int getOpenDataInterval()
	{
		// Values below 15 are replaced by 20, and the replacement is written back to the field. So
		// a server reopen of 10 reads as 20, while 30 stays 30.
		if (mOpenDataInterval < 15)
		{
			mOpenDataInterval = 20;
		}
		return mOpenDataInterval;

	}

	public void setCurretMediaShareListener(OnShareListener listener)
	{
		// A null listener is ignored and the previous one stays, so this setter cannot clear it.
		if (listener != null)
		{
			mCurrentMediaShareListener = listener;
		}
	}

	public OnShareListener getCurrentMediaShareListener()
	{
		return mCurrentMediaShareListener;
	}

	/**
	 * 根据类型获取广告列表
	 * 
	 * @return
	 */
	public List<BCData> getDataByType(String type)
	{
		List<BCData> ads = new ArrayList<BCData>();
		if (mContext == null)
		{
			return ads;
		}
		if (StringUtils.getInstance().isNullOrEmpty(type))
		{
			return ads;
		}
		if (mAdDatasMap == null || mAdDatasMap.size() == 0)
		{
			return ads;
		}
		// Each call returns a new list, ordered by the map's iteration order rather than by
		// position.
		Iterator<Map.Entry<String, BCData>> iter = mAdDatasMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, BCData> entry = iter.next();
			BCData val = entry.getValue();
			if (val != null)
			{
				// Entries with an empty type or channelCode are never returned, even when the type
				// matches.
				if (!StringUtils.getInstance().isNullOrEmpty(val.type)
						&& !StringUtils.getInstance().isNullOrEmpty(val.channelCode))
				{
					if (val.type.equals(type))
					{
						ads.add(val);
					}
				}

			}

		}

		return ads;
	}

	/**
	 * 根据channelCode获取feed广告列表，按position排序
	 * 
	 * @return
	 */
	public List<BCData> getFeedDataByChannelCode(String channelCode)
	{
		List<BCData> ads = new ArrayList<BCData>();
		if (mContext == null)
		{
			return ads;
		}
		if (mAdDatasMap == null || mAdDatasMap.size() == 0)
		{
			return ads;
		}
		if (ads != null)
		{
			Iterator<Map.Entry<String, BCData>> iter = mAdDatasMap.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, BCData> entry = iter.next();
				BCData val = entry.getValue();
				if (val != null)
				{
					if (!StringUtils.getInstance().isNullOrEmpty(val.type)
							&& !StringUtils.getInstance().isNullOrEmpty(val.channelCode))
					{
						// There is no check on channelCode here; a null or empty value matches
						// nothing, because only entries with a non-empty channelCode are compared.
						if (val.type.equals(BCType.FEED)
								&& val.channelCode.equals(channelCode))
						{
							ads.add(val);
						}
					}

				}

			}
			Collections.sort(ads, new Comparator<BCData>()
			{
				@Override
				public int compare(BCData o1, BCData o2)
				{
					// Sorts ascending by position, so positions 3, 1, 2 come out as 1, 2, 3.
					return o1.position - o2.position;
				}
			});
		}

		return ads;
	}

	/**
	 * 根据channelCode和theme：turn_img获取广告列表
	 * 
	 * @return
	 */
	public List<BCData> getFeedBannerDataByChannelCode(String channelCode)
	{
		List<BCData> ads = new ArrayList<BCData>();
		if (mContext == null)
		{
			return ads;
		}
		if (StringUtils.getInstance().isNullOrEmpty(channelCode))
		{
			return ads;
		}
		if (mAdDatasMap == null || mAdDatasMap.size() == 0)
		{
			return ads;
		}
		Iterator<Map.Entry<String, BCData>> iter = mAdDatasMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, BCData> entry = iter.next();
			BCData val = entry.getValue();
			if (val != null)
			{
				if (!StringUtils.getInstance().isNullOrEmpty(val.type)
						&& !StringUtils.getInstance().isNullOrEmpty(val.channelCode))
				{
					// An ad qualifies in one of two ways: it is a FEED ad of this channel whose
					// content theme is TURN_IMG, or it is any ad, of any type, whose channelCode
					// is ALL.
					if ((val.channelCode.equals(channelCode) && val.type.equals(BCType.FEED) && !StringUtils.getInstance()
							.isNullOrEmpty(val.content.theme) && val.content.theme.equals(BCThemeCode.TURN_IMG))
							|| BCChannelCode.ALL.equals(val.channelCode))
					{
						ads.add(val);
					}
				}

			}

		}

		return ads;
	}

	/**
	 * 根据ChannelCode获取广告列表
	 * 
	 * @return
	 */
	public List<BCData> getDataByChannelCode(String channelCode)
	{
		List<BCData> ads = new ArrayList<BCData>();
		if (mContext == null)
		{
			return ads;
		}
		if (StringUtils.getInstance().isNullOrEmpty(channelCode))
		{
			return ads;
		}
		if (mAdDatasMap == null || mAdDatasMap.size() == 0)
		{
			return ads;
		}
		Iterator<Map.Entry<String, BCData>> iter = mAdDatasMap.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<String, BCData> entry = iter.next();
			BCData val = entry.getValue();
			if (val != null)
			{
				if (!StringUtils.getInstance().isNullOrEmpty(val.type)
						&& !StringUtils.getInstance().isNullOrEmpty(val.channelCode))
				{
					// Ads with channelCode ALL are returned for every channel alongside the exact
					// matches, and the list is not sorted.
					if (val.channelCode.equals(channelCode) || BCChannelCode.ALL.equals(val.channelCode))
					{
						ads.add(val);
					}
				}

			}

		}

		return ads;
	}

	/**
	 * 更新feed流数据，需要按channelCode刷新
	 */
	public void updateFeedListDataByChannelCode(String channelCode)
	{
		if (mContext == null)
		{
			return;
		}
		if (StringUtils.getInstance().isNullOrEmpty(channelCode))
		{
			return;
		}
		// 清除历史数据
		Iterator<Map.Entry<String, BCData>> itr = mAdDatasMap.entrySet().iterator();
		while (itr.hasNext())
		{
			Map.Entry<String, BCData> entry = itr.next();
			if (BCType.FEED.equals(entry.getValue().type) && channelCode.equals(entry.getValue().channelCode))
			{
				itr.remove();
			}
		}
		// The request starts on the calling thread, and its results only appear in mAdDatasMap, to
		// be read later through the query methods.
		getRemoteFeedData(channelCode);
	}

	/**
	 * 启用日志
	 * 
	 * @param enableLog
	 */
	public void enableLog(boolean enableLog)
	{
		if (mContext == null)
		{
			return;
		}
		// VERBOSE lets every console log line through, while ASSERT, the constructor's default,
		// hides all ordinary levels.
		if (enableLog)
		{
			LogUtils.getConfig().setConsoleFilter(Log.VERBOSE);
		}
		else
		{
			LogUtils.getConfig().setConsoleFilter(Log.ASSERT);
		}

	}

	/**
	 * 更新广告数据
	 */
	public void updateAdData(BCData data)
	{
		if (mContext == null)
		{
			return;
		}
		if (data == null)
		{
			return;
		}
		if (StringUtils.getInstance().isNullOrEmpty(data.space))
		{
			return;
		}
		if (StringUtils.getInstance().isNullOrEmpty(data.type))
		{
			return;
		}
		// FEED ads are refused here; feeds are refreshed per channel through
		// updateFeedListDataByChannelCode instead.
		if (data.type.equals(BCType.FEED))
		{
			return;
		}

		// getInstance returns this same instance as long as sInstance is set.
		BCManager.getInstance(mContext).getRemoteAdData(data);
	}

	/**
	 * 统计
	 */
	public void uploadClickOrShow(BCData temp, boolean isShow)
	{
		if (mContext == null)
		{
			return;
		}

		if (temp == null)
		{
			return;
		}
		// planId and space identify the ad both for the duplicate check below and in the report
		// itself.
		String planId = temp.planId;
		String pid = temp.space;

		BCConfigUtils.getAndroidId(mContext);
		// An empty IP is simply left out of the report.
		String ip = BCConfigUtils.getDeviceIp(mContext);

		if (StringUtils.getInstance().isNullOrEmpty(planId))
		{
			return;
		}
		if (StringUtils.getInstance().isNullOrEmpty(pid))
		{
			return;
		}

		// 是否去除了重复点击、展示判断
		if (mAdDatasMap != null && mAdDatasMap.size() > 0)
		{
			// Every stored entry with the same space and planId is checked. The first show or
			// click sets its flag and continues, while a repeat returns without reporting. An ad
			// that is not in the map is reported every time.
			Iterator<Map.Entry<String, BCData>> iter = mAdDatasMap.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, BCData> entry = iter.next();
				BCData val = entry.getValue();
				if (temp.space.equals(val.space) && planId.equals(val.planId))
				{
					if (isShow)
					{
						if (!val.isShowed)
						{
							val.isShowed = true;
						}
						else
						{
							return;
						}
					}
					else
					{
						if (!val.isClicked)
						{
							val.isClicked = true;
						}
						else
						{
							return;
						}
					}
				}
			}
		}

		ArrayList<BCNameValuePair> params = new ArrayList<BCNameValuePair>();

		// 通用的参数
		ConcurrentHashMap<String, String> param = BCApi.getInstance(mContext).getParams();
		// Common parameters are copied as they are, without the empty-value filter the fetches
		// use. With none at all nothing is reported, though any show or click flag set above stays
		// set.
		if (param != null && param.size() > 0)
		{
			for (Map.Entry<String, String> entry : param.entrySet())
			{
				String key = entry.getKey();
				String value = entry.getValue();
				params.add(new BCNameValuePair(key, value));
			}
		}

		if (params.size() == 0)
		{
			return;
		}

		if (!StringUtils.getInstance().isNullOrEmpty(planId))
		{
			params.add(new BCNameValuePair(BCAppConstant.PLANID, planId));
		}
		if (!StringUtils.getInstance().isNullOrEmpty(pid))
		{
			params.add(new BCNameValuePair(BCAppConstant.PID, pid));
		}

		if (!StringUtils.getInstance().isNullOrEmpty(ip))
		{
			params.add(new BCNameValuePair(BCAppConstant.IP, ip));
		}

		try
		{
			String api = "";
			if (isShow)
			{
				LogUtils.v("广告展示上报");
				api = BCHttpConstant.URL_FOR_SHOW;
			}
			else
			{
				LogUtils.v("广告点击上报");
				api = BCHttpConstant.URL_FOR_CLICK;
			}

			// The response to the report is ignored; only the request matters.
			CustomHttpClient.sendHttpRequestByHttpClientGet(mContext, BCApi.getInstance(mContext).buildApiUrl(api),
					params, "", new IStringResponseImpl()
					{
						@Override
						public void onSuccessful(String content)
						{

						}
					});

			if (isShow)
			{
				// A show also calls every impression tracking link, one request each.
				if (temp.impLink != null && temp.impLink.size() > 0)
				{
					for (int i = 0, size = temp.impLink.size(); i < size; i++)
					{
						thirdPartyRequest(temp.impLink.get(i));
					}
				}
			}
			else
			{
				// 检测deeplink是否能够跳转
				if (temp.deeplink == null)
				{
					temp.deeplink = "";
				}
				// A null deeplink becomes "" so Uri.parse gets a string. A deeplink counts only
				// when it is non-empty, not http or https, and some installed activity can open
				// it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(temp.deeplink));
				boolean canHandle = (!StringUtils.getInstance().isNullOrEmpty(temp.deeplink))
						&& (isDeepLink(temp.deeplink)) && (deviceCanHandleIntent(mContext, intent));

				// When the deeplink can be opened, both click and deeplink trackers fire;
				// otherwise only the click trackers do. The deeplink itself is never opened here.
				if (canHandle)
				{
					if (temp.clkLink != null && temp.clkLink.size() > 0)
					{
						for (int i = 0, size = temp.clkLink.size(); i < size; i++)
						{
							thirdPartyRequest(temp.clkLink.get(i));
						}
					}
					if (temp.dpLink != null && temp.dpLink.size() > 0)
					{
						for (int i = 0, size = temp.dpLink.size(); i < size; i++)
						{
							thirdPartyRequest(temp.dpLink.get(i));
						}
					}
				}
				else
				{
					// 仅发送当条广告的
					if (temp.clkLink != null && temp.clkLink.size() > 0)
					{
						for (int i = 0, size = temp.clkLink.size(); i < size; i++)
						{
							thirdPartyRequest(temp.clkLink.get(i));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * True when the package manager resolves at least one activity for the intent, queried with no
	 * flags. A NullPointerException, for example from a null context, gives false.
	 */
	public static boolean deviceCanHandleIntent(Context context, Intent intent)
	{
		try
		{
			return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
		}
		catch (NullPointerException e)
		{
		}
		return false;
	}

	public static boolean isDeepLink(String url)
	{
		return !isHttpUrl(url);
	}

	/**
	 * A case-sensitive prefix check, so a scheme written as HTTP: in capitals is not recognized.
	 */
	public static boolean isHttpUrl(String url)
	{
		return (url != null) && ((url.startsWith("http:")) || (url.startsWith("https:")));
	}
}
