/*
 * Runs a server request on a background thread and reports back through IExchangeListener, using
 * this Handler to move between threads. start() checks the network, records the caller as the
 * listener and posts message 1 with a clone of the bean; handling it calls beforeThreadRun and
 * starts a MyThread. The thread sends the request according to REQUEST_TYPE, calls onParseDataRun
 * on the worker thread, then posts message 3, whose handling calls onAfterUIRun on the handler's
 * thread. connectCount counts requests started but not yet reported back.
 */
package com.pribelio.ebag.teacher.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.BaseFragment;
import com.pribelio.ebag.teacher.receiver.NetworkBroadcastReceiver;
import com.pribelio.ebag.teacher.util.NetWorkUtils;
import com.pribelio.ebag.teacher.util.ToastUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

/**
 * 服务器请求抽象类Handler操作逻辑
 */
public class ExchangeBase extends Handler {
  
    /**
     * Shared by all requests: each accepted start() call replaces it, and every later callback,
     * including those of requests already running, goes to the current value.
     */
    private IExchangeListener listener;
    private HashMap<String, String> otherParameterMap; //是否带参数请求服务器
    private String REQUEST_TYPE = "1";  //1为GET，2为POST，3为HTTPS-POST
    private String netPromptString = "当前网络不可用";  //网络不可用时提示语
    /**
     * Set true by each accepted start() and false by stop(); checked only when a message is
     * handled, so a thread already running still finishes and still calls onParseDataRun.
     */
    private boolean isAllowLoad;  //是否允许加载
    private int connectCount;  //连接服务器次数,提供给调用方调用，如可用于判断是否需要显示等待窗
    private Context context;

    public class MyThread extends Thread {

        private ExchangeBean bean = null;

        public MyThread(ExchangeBean bean) {
            this.bean = bean;
        }

        @Override
        public void run() {
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if (bean != null) {
                try {
                    // Request type and otherParameterMap are read from the outer instance when the
                    // thread runs, so changing them after start() affects requests not yet
                    // running.
                    if (REQUEST_TYPE.equals("1")) {
                        // When a parameter map is set it is passed in place of the bean; type 3
                        // never uses it.
                        if (otherParameterMap == null) {
                            bean.setCallBackContent(NetWorkUtils.requestByGet(bean.getUrl(), bean));
                        } else {
                            bean.setCallBackContent(NetWorkUtils.requestByGet(bean.getUrl(), otherParameterMap));
                        }
                    } else if (REQUEST_TYPE.equals("2")) {
                        if (otherParameterMap == null) {
                            bean.setCallBackContent(NetWorkUtils.requestByPost(bean.getUrl(), bean.getPostContent(), bean));
                        } else {
                            bean.setCallBackContent(NetWorkUtils.requestByPost(bean.getUrl(), bean.getPostContent(), otherParameterMap));
                        }
                    } else if (REQUEST_TYPE.equals("3")) {
                        bean.setCallBackContent(NetWorkUtils.requestURLConnectionPost(bean.getUrl(), bean.getPostContent()));
                    } else {
                        System.out.println("没有设置请求方式");
                    }
                } catch (SocketTimeoutException e) {
                	// Any failure marks the bean with state -1 and execution continues to the
                	// callbacks below, so listeners must check the state rather than expect an
                	// exception.
                	bean.setState("-1");
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                	bean.setState("-1");
                    e.printStackTrace();
                } catch (IOException e) {
                	bean.setState("-1");
                    e.printStackTrace();
                } catch (Exception e) {
                	bean.setState("-1");
                    e.printStackTrace();
                }
                // Runs on this worker thread, so parsing must not touch the UI; the result reaches
                // the UI through message 3.
                listener.onParseDataRun(bean);
                Message msg = new Message();
                msg.what = 3;
                msg.obj = bean;
                sendMessage(msg);
            }
        }
    }

    /**
     * 服务器请求调用入口方法
     *
     * @param bean
     * @param obj  obj对象如果是Activity或Fragment，则从中取得Context，否则取成员变量context
     */
    public void start(Object obj, ExchangeBean bean) {
    	Context context;
    	// An activity is its own Context; a fragment supplies its activity, which is null while it
    	// is detached; any other caller needs setContext() first.
    	if (obj instanceof BaseActivity) {
    		context=(Context)obj;
		}else if (obj instanceof BaseFragment) {
			context=((BaseFragment)obj).getActivity();
		}else {
			context=this.context;
			if (context==null) {
				System.out.println("请设置context对象后再调用");
				return;
			}
		}
    	// NETWORK_STATE is a static shared with NetworkBroadcastReceiver; 0 is treated as not yet
    	// known and refreshed here, and -1 as no network, in which case only a toast is shown and
    	// no callback runs.
    	if (NetworkBroadcastReceiver.NETWORK_STATE==0) {
			NetworkBroadcastReceiver.NETWORK_STATE=NetWorkUtils.getConnectedType(context);
		}
    	
        if (NetworkBroadcastReceiver.NETWORK_STATE ==-1) {
            System.out.println("==========当前网络不可用==========");
            ToastUtils.showLong(context, netPromptString);
        } else {
            System.out.println("请求地址：" + bean.getUrl());
            if (getRequestType().equals("1")) {
                System.out.println("请求方式：GET");
            } else if (getRequestType().equals("2")) {
                System.out.println("请求方式：POST");
                System.out.println("POST参数：" + bean.getPostContent());
            } else if (getRequestType().equals("3")) {
                System.out.println("请求方式：HTTPS-POST");
                System.out.println("POST参数：" + bean.getPostContent());
            }
            // The caller must implement IExchangeListener, otherwise nothing is sent and
            // connectCount is unchanged.
            if (!(obj instanceof IExchangeListener)) {
                System.out.println("非法操作，当前类未实现IExchangeListener接口");
            } else {
                isAllowLoad = true;
                connectCount++;
                listener = (IExchangeListener) obj;
                if (bean.getContextObj() == null) {
                    bean.setContextObj(obj);
                }
                
                Message msg = new Message();
                msg.what = 1;
                // contextObj is set before clone() is called, and the message carries the clone,
                // so the callbacks receive that object rather than the caller's bean.
                msg.obj = bean.clone();
                sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the Looper of the thread that created this Handler; exceptions from the callbacks
     * are caught and only printed.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {
        	ExchangeBean bean = (ExchangeBean) msg.obj;
        	
            switch (msg.what) {
                case 1:
                    // No break here: message 1 falls through to case 2 so the thread starts right
                    // after beforeThreadRun.
                    listener.beforeThreadRun(); //线程运行之前调用
                case 2:
                    if (isAllowLoad) {
                        new MyThread(((ExchangeBean) msg.obj)).start();
                    } else {
                        System.out.println("取消加载接口：" + bean.getUrl() + "成功！");
                    }
                    break;
                case 3:
                    // Decremented even after stop(), so getConnectCount() still drops to 0 once
                    // all started threads have reported back.
                    connectCount--;
                    if (isAllowLoad) {
                        listener.onAfterUIRun(bean); //结果解析完成后，对UI的处理
                    } else {
                        System.out.println("取消加载接口：" + bean.getUrl() + "成功！");
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 连接次数，如果在onAfterUIRun方法中，该接口中返回的值大于0，则还需加载，否则就完成了所有加载
     */
    public int getConnectCount() {
        return connectCount;
    }

    public void setRequestType(String type) {
        if (null != type) {
            REQUEST_TYPE = type;
        }
    }

    public String getRequestType() {
        return REQUEST_TYPE;
    }

    /**
     * 设置是否需要在参数中的请求
     *
     * @param otherParameterMap
     */
    public void setOtherParameterMap(HashMap<String, String> otherParameterMap) {
        this.otherParameterMap = otherParameterMap;
    }

    public void setNetPrompt(String netPromptString) {
        this.netPromptString = netPromptString;
    }

    /**
     * Does not interrupt running threads; it only suppresses later thread starts and onAfterUIRun
     * calls.
     */
    public void stop() {
        isAllowLoad = false;
    }
}
