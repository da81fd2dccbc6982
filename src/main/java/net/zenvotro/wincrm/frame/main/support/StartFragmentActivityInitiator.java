/*
 * Drives the start screen from configuration init to login. Two triggers, the Initiator finishing
 * and the page being created, both lead into onStartInitDone, which gets navigation addresses from
 * storage or the network and records progress in mGetNavi. A network fetch is answered by
 * naviParserListener, and mMonitorNaviRunnable fires after ten seconds if the state is still
 * getNaviFromNet. Once the state is settled and the page is finished, loginAndLaunch runs a single
 * time and hands off to the inherited success or failure launch. The synchronized methods and
 * blocks all lock the activity instance, so these callbacks, which may run on background threads
 * or the queue handler, take turns reading and writing mGetNavi.
 */
package net.zenvotro.wincrm.frame.main.support;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import net.zenvotro.component.initiator.Initiator;
import net.zenvotro.component.resmgr.db.TreeCodeRecord;
import net.zenvotro.component.resmgr.object.ResourceObjBase;
import net.zenvotro.component.resmgr.object.ResourceObject;
import net.zenvotro.component.usermgr.WinUserManager;
import net.zenvotro.widget.WinToast;
import net.zenvotro.winbase.box.BoxManager;
import net.zenvotro.winbase.box.BoxUtils;
import net.zenvotro.winbase.config.WinBaseAppConfig;
import net.zenvotro.winbase.datasrc.protocol.WinProtocol399;
import net.zenvotro.winbase.parser.IParserListener;
import net.zenvotro.winbase.parser.NaviHelper;
import net.zenvotro.winbase.parser.ParserManager;
import net.zenvotro.winbase.parser.Response;
import net.zenvotro.winbase.protocol.WinProtocolBase;
import net.zenvotro.winbase.utils.UtilsCollections;
import net.zenvotro.winbase.utils.UtilsConfigProperties;
import net.zenvotro.winbase.utils.UtilsHttp;
import net.zenvotro.winbase.utils.UtilsNetwork;
import net.zenvotro.winbase.utils.UtilsSharedPreference;
import net.zenvotro.winbase.utils.UtilsThread;
import net.zenvotro.winbase.winlog.WinLog;
import net.zenvotro.wincrm.R;

import org.json.JSONException;

/**
 * 标准登录
 */
public class StartFragmentActivityInitiator extends StartFragmentActivityLogin
	implements Initiator.initListener{

	private static final String TAG = StartFragmentActivityInitiator.class.getSimpleName();

	/**
	 * 监视获取navi的超时时间:10秒
	 */
    private static final int GET_NAVI_TIMEOUT = 10000;
    /**
     * 盒子时间未就绪时延迟获取navi的等待时间: 3秒
     */
    private static final int WAIT_11302_TIME = 3000;

	/**
	 * Created by startInitiator; startPageFinished dereferences it, so startInitiator must be
	 * called first.
	 */
	private Initiator mInitiator;

    /**
     * Assigned only on the first pass of onStartInitDone; the listener and getLoginType use it
     * after that.
     */
    private NaviHelper mNaviHelper;
    private ParserManager mNaviParserManager;
    /**
     * Obtained once and used both to register naviParserListener and to send the navi request, so
     * the result reaches that listener; onDestroy unregisters by the same code.
     */
    private int mNaviReqCode;

	private final Object mLoginLock = new Object();
	/**
	 * 目标页面创建完成状态
	 */
	private boolean mPageFinished = false;
	/**
	 * 获取导航的状态
	 */
	private static enum GetNaviState {
		/**
		 * Initial state; onStartInitDone does its one-time setup only while the state is none.
		 */
		none,
		hasNavi,
		/**
		 * A request is in flight or scheduled; this is the only state in which
		 * mMonitorNaviRunnable acts.
		 */
		getNaviFromNet,
		/**
		 * Box type 1 with neither a box connection nor device network; ends in a failure launch
		 * once the page is finished.
		 */
		boxHasntNetwork,
		/**
		 * The fetch succeeded before the page was ready; onStartInitDone turns this into a
		 * successful login.
		 */
		getNaviFromNetDone,	//getnavi成功
		getNaviFromNetFail,
		/**
		 * Terminal state set by loginAndLaunch; later listener results and login calls are
		 * ignored.
		 */
		finish
	}

	private GetNaviState mGetNavi = GetNaviState.none;//初始状态

	/**
	 * 监视导航获取的Runnable
	 */
	private Runnable mMonitorNaviRunnable = new Runnable() {
		@Override
		public void run() {
			WinLog.t();
			// Locks the same instance monitor as the synchronized methods, so the timeout check
			// cannot interleave with the listener or loginAndLaunch.
			synchronized (StartFragmentActivityInitiator.this) {
				WinLog.t();
				//(1 获取)
				if (mGetNavi != GetNaviState.getNaviFromNet) {
					//不在从网络获取navi的状态则不处理
					return;
				}
				//(2 页面创建完成)
				if (mPageFinished) {
					// Timeout with the page ready: a 399 request is sent, and its callback shows
					// the returned error code, then launches in failure with the timeout message,
					// whatever the response.
					WinLog.t();
					//(3 获取399协议)
                    WinProtocol399 protocol = new WinProtocol399(mActivity, "0");
                    protocol.setDatasrc("CRM_STORE_BRAND_DEALER");
                    protocol.setmCustomerId(WinUserManager.getUserManager(mActivity).getUserInfo().getId());
                    protocol.setCallback(new WinProtocolBase.onResultCallback() {
                        @Override
                        public void onProtocolResult(int type, Response response, String routeUrl) {
                                WinToast.show(mActivity, "无法连接上后台，尝试获取399错误码:" + response.mError);
                                loginAndLaunch(false, R.string.login_getnavi_timeout);
                        }
                    });
                    protocol.sendRequest(true);
                    // Removes any queued copy of this runnable.
                    UtilsThread.getQueueHandler().removeCallbacks(this);
				} else {
					//页面没有创建完成, 页面完成后由onStartInitDone处理
					mGetNavi = GetNaviState.getNaviFromNetFail;
				}
			}
		}
	};

	/**
	 * navi请求监听接口
	 */
	private final IParserListener naviParserListener = new IParserListener() {

        @Override
        public void onResult(int type, int reqCode, Response response, String routeUrl) {
                WinLog.t(response.mContent);
                // Only type -1 is handled; other result types are ignored.
                switch (type) {
                    case -1:
                        WinLog.t();
                        try {
                            synchronized (StartFragmentActivityInitiator.this) {
                                WinLog.t();

                                    // A result arriving after loginAndLaunch has already run is
                                    // dropped; the break leaves the switch, so no broadcast is
                                    // sent either.
                                    if (mGetNavi == GetNaviState.finish) {
                                        break;
                                    }

                                    // 更新成功
                                    if (response.mError == 0) {

                                        // 保存navi
                                        mNaviHelper.saveNaviModel(response.mContent);

                                        if (mPageFinished) {
                                            WinLog.t();
                                            //登陆
                                            loginAndLaunch(true, 0);
                                        } else {
                                            WinLog.t();
                                            //页面没有创建完成, 页面完成后由onStartInitDone处理
                                            mGetNavi = GetNaviState.getNaviFromNetDone;
                                        }

                                        // 广播导航获取完成
                                        Intent intent = new Intent("GET_NAVI_COMPLETE");
                                        // On success the completion broadcast goes out whether or
                                        // not the page is ready.
                                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                                    } else {

                                        // 处理失败的逻辑
                                        if (mPageFinished) {
                                            WinLog.t();
                                            //登陆
                                            loginAndLaunch(false, R.string.start_activity_nonet_connect);
                                        } else {
                                            WinLog.t();
                                            //页面没有创建完成, 页面完成后由onStartInitDone处理
                                            mGetNavi = GetNaviState.getNaviFromNetFail;
                                            WinToast.show(mActivity, "" + response.mError);
                                        }
                                    }
                                }
                        } catch (Exception e) {
                            // An exception while saving or launching is only logged, and the state
                            // stays as it was.
                            WinLog.e(e);
                        }
                        break;
                    default:
                    	break;
                }
            }
	};

	//****************************以下是init启动过程******************************//

	/**
	 * 启动配置初始化
	 */
	protected void startInitiator() {
		WinLog.t();
		// The Initiator gets this activity as its listener; onInitDone and onInitProgress arrive
		// through it.
		mInitiator = new Initiator(this);
		//检查是否已经完成
		if (mInitiator.check(this)) {
			// Init is already complete: onStartInitDone is posted to the queue handler to run as
			// soon as possible, tagged with the activity as token.
			UtilsThread.getQueueHandler().postAtTime(new Runnable() {
				@Override
				public void run() {
					WinLog.t();
					onStartInitDone();
				}
			}, StartFragmentActivityInitiator.this, SystemClock.uptimeMillis());
		}
	}

	/**
	 * 页面已经创建, 等待init结束触发
	 */
	protected void startPageFinished() {
		WinLog.t();
		// Set first so that this call, or a later one from onInitDone, goes on to the login branch
		// of onStartInitDone.
		mPageFinished = true;
		if (mInitiator.isComplete()) {
			// This path and onInitDone can both call onStartInitDone; the second call skips setup
			// because mGetNavi has left none.
			new Thread(new Runnable() {
				public void run() {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					WinLog.t();
					onStartInitDone();
				}
			}).start();
		} else {
			// Init is still running; the dialog stays up until onInitDone, and onInitProgress
			// updates it meanwhile.
			showProgressDialog(R.string.start_activity_waiting, 10); //激活界面进度条
		}
	}

    @Override
    public void onInitDone() {
    	WinLog.t();
        // onStartInitDone can reach the HTTP probe in getNaviFromNet; here it runs on its own
        // thread at background priority.
        new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                WinLog.t();
                onStartInitDone();
            }
        }).start();
        // Separately preloads resource objects two levels deep: every child of the root tree code,
        // then every child of the first of those children; the returned objects are not kept.
        new Thread(new Runnable() {
            public void run() {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                String root = ResourceObjBase.getRootTreeCode();
                try {
                    ResourceObject resRoot = ResourceObject.get(root);
                    if(resRoot != null) {
                        ArrayList<String> childs = resRoot.getAllChilds();
                        for(String childtc : childs) {
                            ResourceObject.get(childtc);
                        }
                        // Guards childs.get(0) against a root with no children.
                        if(childs.size() > 0) {
                            ResourceObject res1 = ResourceObject.get(childs.get(0));
                            if(res1!=null) {
                                ArrayList<String> childs1 = res1.getAllChilds();
                                for(String childtc : childs1) {
                                    ResourceObject.get(childtc);
                                }
                            }
                        }
                    }
                } catch (TreeCodeRecord.NotExistInDBException e) {
                    WinLog.e(e);
                }catch (JSONException e) {
                    WinLog.e(e);
                }
            }
        }).start();

    }

	/**
	 * 初始化结束后的处理逻辑
	 */
	private synchronized void onStartInitDone() {
        WinLog.t();
		//(1 获取)
		if (mGetNavi == GetNaviState.none) {
			WinLog.t();
			mNaviHelper = NaviHelper.getInstance(mActivity);
			mNaviParserManager = ParserManager.getInstance(mActivity);
			mNaviReqCode = ParserManager.getReqCode();
			// Registered before any request is sent, so that a reply for mNaviReqCode reaches
			// naviParserListener.
			mNaviParserManager.addListener(mNaviReqCode, naviParserListener); //添加监听器
			List<String> navis = mNaviHelper.getAllNaviAddrs(); //获取地址
			if (UtilsCollections.isEmpty(navis)) {
				//(2 状态改为从网上获取)
				mGetNavi = GetNaviState.getNaviFromNet; //改变标志
                BoxManager boxMng = BoxManager.getInstance(mActivity);
                // Type 1 needs a box connection or device network, or else records
                // boxHasntNetwork; type 2 treats a positive box time as ready and otherwise calls
                // getNaviFromNet after WAIT_11302_TIME (3000 ms); any other type fetches at once.
                switch(boxMng.getBoxType()) {
                case 1: {
                    WinLog.t();
                    boolean boxNative = boxMng.isConnectable();
                    if(boxNative || UtilsNetwork.isNetworkConnected(mActivity)) { //如果已经连接到box 或者 已经打开了网络
                        WinLog.t();
                        getNaviFromNet();
                    } else {
                        WinLog.t();
                        mGetNavi = GetNaviState.boxHasntNetwork;
                    }
                    break;
                }
                case 2:{
                	WinLog.t();
                	boolean connectSuc = boxMng.getTime() > 0;
                	if(connectSuc) {
                		getNaviFromNet();
                	} else {
                		// The delayed call does not check the box time again.
                		UtilsThread.getQueueHandler().postAtTime(new Runnable() {
                			@Override
                			public void run() {
	                			getNaviFromNet();
	                		}
                		}, StartFragmentActivityInitiator.this, SystemClock.uptimeMillis() + WAIT_11302_TIME);
                	}
                	break;
                }
                default: {
                	WinLog.t();
                	getNaviFromNet();
                }
                }
			} else {
				//(3 获取到navi地址后续工作)
				mGetNavi = GetNaviState.hasNavi; //改变标志
				// 广播导航获取完成
				Intent intent = new Intent("GET_NAVI_COMPLETE");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
			}
		}

		WinLog.t();
		//页面已经创建完成
		if (mPageFinished) {
			// Settled states launch now; getNaviFromNet and finish match no case, leaving the
			// listener or the timeout runnable to finish the flow.
			switch (mGetNavi) {
			case hasNavi: {
				WinLog.t();
				loginAndLaunch(true, 0);
				break;
			}
			case boxHasntNetwork: 
				WinLog.t();
                loginAndLaunch(false, R.string.login_getnavi_boxnotnetwor);
                break;
			case getNaviFromNetDone: {
				WinLog.t();
				loginAndLaunch(true, 0);
				break;
			}
			case getNaviFromNetFail: {
				WinLog.t();
				loginAndLaunch(false, R.string.login_getnavi_failed);
				break;
			}
			}
		}
	}

	private  void getNaviFromNet() {
		WinLog.t();
        String naviUrl = UtilsConfigProperties.getNaviAddress();
        // In box mode only BoxUtils.getNaviAddress is called, and only when connecting by MAC;
        // mGetNavi is left unchanged here.
        if(WinBaseAppConfig.isNeedGetNaviFromBox()) {
            if(WinBaseAppConfig.isConnectBoxByMac()) {
                BoxUtils.getNaviAddress();
            }
        } else {
            // When called from onStartInitDone, a failure state set here is picked up by its
            // page-finished switch in the same call.
            if (!UtilsNetwork.isNetworkConnected(StartFragmentActivityInitiator.this)) {
                WinToast.show(StartFragmentActivityInitiator.this, "没有打开网络");
                mGetNavi = GetNaviState.getNaviFromNetFail;
            } else {
                if (isValidNetWorkl()) {
                	//启动请求导航
                    UtilsThread.getQueueHandler().postDelayed(mMonitorNaviRunnable, GET_NAVI_TIMEOUT);
                    mNaviParserManager.getInfo(mNaviReqCode, -1, naviUrl, null, false);
                } else {
                    WinToast.show(StartFragmentActivityInitiator.this, "无法从网络获取数据");
                    mGetNavi = GetNaviState.getNaviFromNetFail;
                }
            }
        }
	}

	private boolean isValidNetWorkl() {
		// Reachability probe: any result other than -1 counts as usable network.
		int result = UtilsHttp.httpGetTextCode("http://www.baidu.com");
        return result != -1;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WinLog.t();
        UtilsSharedPreference.setIntValue(this, "page_index", 0);
        // Cancels a pending timeout and unregisters both listeners, so their callbacks no longer
        // reach this activity.
        UtilsThread.getQueueHandler().removeCallbacks(mMonitorNaviRunnable);
        // Stays null if onStartInitDone never ran its setup.
        if (mNaviParserManager != null) {
        	mNaviParserManager.removeListener(mNaviReqCode);
        }
        if (mInitiator != null) {
        	mInitiator.removeInitListener();
        }
    }

    @Override
    public void onInitProgress(int progress) {
        setProgressDialogProgress(progress);
    }

    /**
     * 登陆类型
     */
    @Override
    protected int getLoginType() {
        // mNaviHelper is assigned only in onStartInitDone, so this must not be called before that
        // first pass.
        return mNaviHelper.getLoginType();
    }

    /**
     * 1 结束等待状态
     * 2 根据获取导航状态, 进行处理:成功,失败
     * @param getNaviSuccess
     */
    private synchronized void loginAndLaunch(boolean getNaviSuccess, int id) {
        WinLog.t();
        // Only the first caller acts, whether the listener, the timeout callback or
        // onStartInitDone; every later call returns here.
        if (mGetNavi == GetNaviState.finish) {
            return;
        }
        // Cancels the pending timeout watch before the state moves to finish.
        UtilsThread.getQueueHandler().removeCallbacks(mMonitorNaviRunnable);
        mGetNavi = GetNaviState.finish;
        if (getNaviSuccess) {
            WinLog.t("getNaviSuccess");
            loginByGetNaviDone();
        } else {
            WinLog.t("getNaviFailed");
            // On failure, 0 and the message resource id are passed to the inherited launcher.
            launchByGetNaviFailed(0, id);
        }
    }

}
