/*
 * Settings screen with entries for the version check, official notices, feedback, about, and
 * logout. A version tap posts the installed versionCode tagged with the action VERSION_UPDATE;
 * onAfterUIRun handles only replies with that action, parsing body into an Upgrade and offering a
 * non-cancellable update dialog. Choosing update downloads the package with xUtils to a fixed
 * path, shows progress in a dialog, and hands the file to the system installer only if its package
 * name and signatures match the running app. Logout clears stored user data and the first-run
 * flag, calls AppManager.AppExit and opens the login screen.
 */
package com.pribelio.ebag.teacher.activity.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pribelio.ebag.teacher.BaseActivity;
import com.pribelio.ebag.teacher.CloudBagApplication;
import com.pribelio.ebag.teacher.R;
import com.pribelio.ebag.teacher.activity.LoginActivity;
import com.pribelio.ebag.teacher.bean.Upgrade;
import com.pribelio.ebag.teacher.http.ExchangeBean;
import com.pribelio.ebag.teacher.util.AppManager;
import com.pribelio.ebag.teacher.util.IntentUtils;
import com.pribelio.ebag.teacher.util.StorageUtil;
import com.pribelio.ebag.teacher.util.ToastUtils;
import com.pribelio.ebag.teacher.util.ToolSharedUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingActivity extends BaseActivity {
    private LinearLayout about_ll, notice_ll, versions_ll, clear_ll;
    private Button exit_btn;
    private TextView mTvVersions;
    private ProgressDialog mPrgDialog;

    @Override
    protected int getInflateLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        about_ll = (LinearLayout) findViewById(R.id.about_ll);
        notice_ll = (LinearLayout) findViewById(R.id.notice_ll);
        versions_ll = (LinearLayout) findViewById(R.id.versions_ll);
        clear_ll = (LinearLayout) findViewById(R.id.clear_ll);
        exit_btn = (Button) findViewById(R.id.exit_btn);
        mTvVersions = (TextView) findViewById(R.id.tv_versions);
    }

    @Override
    protected void bindEvents() {
        versions_ll.setOnClickListener(new mOnClickListener());
        notice_ll.setOnClickListener(new mOnClickListener());
        about_ll.setOnClickListener(new mOnClickListener());
        clear_ll.setOnClickListener(new mOnClickListener());
        exit_btn.setOnClickListener(new mOnClickListener());
    }

    @Override
    protected void initDatas() {
        setTitle("设置");
        // Shows the version label, a colon, then the application's versionName.
        mTvVersions.setText(getText(R.string.version) + ":" + CloudBagApplication.versionName);
    }

    @Override
    protected boolean setImmersionType() {
        return true;
    }

    /**
     * One listener type serves all five controls, dispatching on the view id; the clear_ll entry
     * leads to FeedBackActivity.
     */
    private class mOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.versions_ll:
                    checkUpdate();
                    break;
                case R.id.notice_ll:
                    IntentUtils.start_activity(mContext, OfficialNoticeActivity.class);
                    break;
                case R.id.clear_ll:
                    IntentUtils.start_activity(mContext, FeedBackActivity.class);
                    break;
                case R.id.about_ll:
                    IntentUtils.start_activity(mContext, AboutActivity.class);
                    break;
                case R.id.exit_btn:
                    // Logout removes the stored object and both user-entity keys and sets
                    // key_is_first to false, all before AppExit runs.
                    StorageUtil.getInstance().clearObject(mContext);
                    StorageUtil.getInstance().remove(mContext, "key_user_entity");
                    StorageUtil.getInstance().remove(mContext, "key_user_entity_detail");
                    ToolSharedUtil.putBoolean(CloudBagApplication.getInstance(), "key_is_first", false);
                    AppManager.getInstance().AppExit(mContext);
                    // LoginActivity is started after AppExit, and this activity then finishes
                    // itself.
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Overridden only to call the base implementation; no parsing happens at this stage.
     */
    @Override
    public void onParseDataRun(ExchangeBean exchangebean) {
        super.onParseDataRun(exchangebean);
    }

    /**
     * 检查版本是否更新
     */
    private void checkUpdate() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Unlike the profile and school requests, this envelope carries no token.
            jsonObject.put("millis", System.currentTimeMillis());

            JSONObject json = new JSONObject();
            json.put("type", "2");
            // The body sends type "2", versionCode "teacher" and the installed versionCode as a
            // string in versionNumber. Any non-null Upgrade in the reply is treated as a newer
            // build.
            json.put("versionCode", "teacher");
            json.put("versionNumber", CloudBagApplication.versionCode + "");
            jsonObject.put("body", json.toString());

            ExchangeBean exchangeBean = new ExchangeBean();
            exchangeBean.setUrl("https://www.portal-host.example/ebag-portal/services/user/version");
            // The action tag lets onAfterUIRun skip replies to any other request sent through
            // exchangeBase.
            exchangeBean.setAction("VERSION_UPDATE");
            exchangeBean.setPostContent(jsonObject.toString());
            exchangeBase.setRequestType("2");
            exchangeBase.start(this, exchangeBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangebean) {
        super.onAfterUIRun(exchangebean);
        if (exchangebean == null || exchangebean.callBackContent == null) {
            return;
        }
        if (!exchangebean.getAction().equals("VERSION_UPDATE")) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(exchangebean.callBackContent);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            // A non-200 code shows the server's message and offers no update.
            if (code.equals("200")) {
                String body = jsonObject.optString("body");
                Gson gson = new Gson();
                Type type = new TypeToken<Upgrade>() {
                }.getType();
                // Gson maps body into an Upgrade. An empty body yields null, which is reported to
                // the user as already up to date.
                Upgrade upgrade = gson.fromJson(body, type);
                if (upgrade != null) {  //有新版本
                    showUpgradeDialog(upgrade);
                } else {
                    ToastUtils.showShort(mContext, "已经是最新版本!");
                }
            } else {
                ToastUtils.showShort(mContext, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 版本更新提示提示
     */
    private void showUpgradeDialog(Upgrade upgrade) {
        // The URL is copied into a final local so the button callback can use it after this method
        // returns.
        final String updateUrl = upgrade.getUrl();
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.upgrade_propmt)
                .setMessage(upgrade.getMark());
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                download(updateUrl);
            }
        }).setNegativeButton(R.string.ignore, null);
        AlertDialog mAlert = builder.create();
        // With cancelling and outside touches both turned off, the dialog closes only through its
        // two buttons; "ignore" just dismisses it.
        mAlert.setCancelable(false);
        mAlert.setCanceledOnTouchOutside(false);
        mAlert.show();
    }


    /**
     * Checks a downloaded package before it is installed. The archive must parse, carry at least
     * one signature and have this app's package name. Its signature array must also equal the
     * installed app's element by element, in the same order. Any failure, including not finding
     * the installed package, returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Downloads to teacher_ebag.apk under the application file path with auto-resume enabled, so
     * an interrupted transfer can continue into the same file.
     */
    private void download(String url) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        // The user cannot dismiss the progress dialog; onSuccess and onError are the callbacks
        // that close it.
        progressDialog.setCancelable(false);
        RequestParams params = new RequestParams(url);
        params.setAutoResume(true); //设置是否在下载是自动断点续传
        params.setSaveFilePath(CloudBagApplication.getFilePath() + "/teacher_ebag.apk"); //文件保存的路径（包括文件名）
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                progressDialog.dismiss();
                // A package that fails the signature check is deleted and reported as a failed
                // download, and is never opened.
                if (!isSignedLikeThisApp(result)) {
                    result.delete();
                    ToastUtils.showShort(mContext, "下载失败！");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The NEW_TASK flag and the package-archive MIME type hand the file, as a file
                // Uri, to the system installer.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtils.showShort(mContext, "下载失败！");
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // The dialog first appears here, when the transfer starts, and onLoading then
                // rewrites its message with the percentage.
                progressDialog.setMessage("正在下载安装包，请稍后");
                progressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                int progress;
                // Equal values, including 0 of 0, show 100. Otherwise, for example, 2,500,000 of
                // 10,000,000 bytes gives 0.25 × 100 = 25, and the int cast drops any fraction.
                if (current == total) {
                    progress = 100;
                } else {
                    progress = (int) (((float) current) / total * 100);
                }
                progressDialog.setMessage("正在下载" + progress + "%安装包，请稍后");
            }
        });
    }
}
