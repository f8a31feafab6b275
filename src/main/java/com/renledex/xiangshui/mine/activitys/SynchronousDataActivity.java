/*
 * Lets the user link or unlink the app with Google Fit through one toggle button, with a hint line
 * and the button label showing the current state. On start it reads a saved flag and the
 * application's shared GoogleApiClient; a tap checks the network, then disconnects a connected
 * client or connects one, building it when none exists. The connection callbacks update the labels
 * and flag, hand a connected client back to the application and send the "data_from_others"
 * broadcast, while failures with a resolution open it and onActivityResult retries. A helper and a
 * background task build and send a sleep session insert.
 */
package com.renledex.xiangshui.mine.activitys;

import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.renledex.xiangshui.R;
import com.renledex.xiangshui.SleepaceApplication;
import com.renledex.xiangshui.common.views.HeaderView;
import com.renledex.xiangshui.utils.DialogUtil;
import com.renledex.xiangshui.utils.LogUtil;
import com.renledex.xiangshui.utils.NetUtils;
import com.renledex.xiangshui.utils.SPUtils;

import java.util.concurrent.TimeUnit;

public class SynchronousDataActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    @InjectView(R.id.tv_warm_tips)
    TextView tvWarmTips;
    @InjectView(R.id.bt_connect_switch)
    Button btConnectSwitch;
    @InjectView(R.id.header)
    HeaderView mHeaderView;
    /**
     * 链接状态
     */
    private boolean isConnected = false;

    private SharedPreferences.Editor edit;

    /**
     * Flag value read once at start; the failure and connect callbacks write the flag themselves
     * only when it was false at that point.
     */
    private boolean AuthStatus;
    private SharedPreferences mSp;
    /**
     * Shared client from the application, or one built here on the first tap when the application
     * had none; this activity registers as its listener before each connect or disconnect.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Used for logging and also as the session name and identifier prefix in insertFitnessSession.
     */
    private String TAG = SynchronousDataActivity.class.getSimpleName();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronous_data);
        // Injection has to come before initUI, which dereferences the injected views.
        ButterKnife.inject(this);

        initData();

        initUI();

    }


    private void initData() {
        mSp = SleepaceApplication.getInstance().mSp;
        edit = mSp.edit();

        AuthStatus = (boolean) SPUtils.getWithUserId("google_fit_auto", false);
        // May be null when the application holds no client yet; getAuth then builds one on the
        // first tap.
        mGoogleApiClient = SleepaceApplication.getInstance().getmGoogleApiClient();
    }

    private void initUI() {
        if (AuthStatus) {    //已授权时发送同步广播

            // If the flag is set but the shared client is missing or not connected, textChange is
            // not called, so isConnected stays false and the next tap starts a connection.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                Intent intent = new Intent("data_from_others");
                sendBroadcast(intent);
                textChange(true);

            }

        } else {
            textChange(false);
        }
        mHeaderView.setLeftListener(new HeaderView.onClickLeftListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }
        });

    }

    public void getAuth() {
        // 已连接则断开，未连接则连接（没有客户端时新建一个）

        LogUtil.d("isConnected              " + isConnected
                + "                  mGoogleApiClient == null                 "
                + (mGoogleApiClient == null));

        // Without a network the tap only shows a tip, and isConnected and the labels stay as they
        // were.
        if (!NetUtils.isNetworkConnected(this)) {
            DialogUtil.showTips(this, R.string.net_failed_try_layter);
            return;
        }

        // In the linked state this tap unlinks: textChange(false) stores the cleared flag right
        // after disconnect, without waiting for any callback.
        if (isConnected) {  //当前状态：链接状态
            if (mGoogleApiClient != null) {
                // Registering first matters for a client taken from the application, which may not
                // have been built with this activity as its listener.
                mGoogleApiClient.registerConnectionCallbacks(this);
                mGoogleApiClient.registerConnectionFailedListener(this);
                mGoogleApiClient.disconnect();
                textChange(false);
            }
            return;
        }


        if (mGoogleApiClient != null) {
            mGoogleApiClient.registerConnectionCallbacks(this);
            mGoogleApiClient.registerConnectionFailedListener(this);
            // The outcome arrives in onConnected or onConnectionFailed, which are the places that
            // set isConnected for a connect.
            mGoogleApiClient.connect();
        } else {

            // The client is not tied to this activity's lifecycle, because onConnected hands it to
            // the application for the sync service after this screen closes. Keeping the client in
            // the field sends later taps to the branch above.
            mGoogleApiClient = new GoogleApiClient.Builder(SynchronousDataActivity.this)
                    .addApi(Fitness.SESSIONS_API)
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();

        }


    }

    /**
     * Turns off Google Fit for the client's account; await blocks the calling thread until the
     * result arrives, so this has to run off the main thread.
     */
    private void disConnectFromGoogleFit() {

        //              暂停同步

        PendingResult<com.google.android.gms.common.api.Status> pendingResult = Fitness.ConfigApi.disableFit(mGoogleApiClient);
        com.google.android.gms.common.api.Status
                status = pendingResult.await();
        LogUtil.d("       disConnectFromGoogleFit          " + status);


    }

    @Override
    @OnClick(R.id.bt_connect_switch)
    public void onClick(View v) {
        // Only the connect switch is handled; any other id falls through with no effect.
        switch (v.getId()) {
            case R.id.bt_connect_switch:
                getAuth();
                break;
        }
    }


    @Override
    public void onConnectionSuspended(int i) {
        // Shows a tip but leaves isConnected, the labels and the saved flag unchanged.
        LogUtil.eThrowable(TAG, "        onConnectionSuspended     ");
        DialogUtil.showTips(this, "连接悬停");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtil.eThrowable(TAG, "        onConnectionFailed    " + "============="+connectionResult.hasResolution() +
                "connectionResult.errorCode:"+connectionResult.getErrorCode());
        DialogUtil.showTips(this, getString(R.string.connect_fail));
        // When the result carries a resolution, its screen is started with request code 1, the
        // same code onActivityResult checks before reconnecting.
        if (connectionResult != null && connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 1/*1:REQUEST_OAUTH*/);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }


        LogUtil.logTemp("Google fit           onConnectionFailed             "+connectionResult.toString());
        LogUtil.logTemp("Google fit           getErrorCode             "+connectionResult.getErrorCode());
        LogUtil.logTemp("Google fit           getErrorMessage             "+connectionResult.getErrorMessage());
        LogUtil.logTemp("Google fit           getResolution             "+connectionResult.getResolution());

        // Both this write and textChange(false) below store false, so after a failure the next tap
        // tries to connect again.
        if (!AuthStatus) {
            SPUtils.saveWithUserId("google_fit_auto", false);
        }
        textChange(false);
    }

    @Override
    public void onConnected(
            @Nullable Bundle
                    bundle) {
        LogUtil.eThrowable(TAG, "        onConnected     ");

        if (bundle != null) {
            DialogUtil.showTips(this, "连接成功     bundle==        " + bundle.toString());
        }
        DialogUtil.showTips(this, "连接成功");
        textChange(true);
        // textChange(true) above has already stored true, so this only repeats that write when the
        // flag started false.
        if (!AuthStatus) {
            SPUtils.saveWithUserId("google_fit_auto", true);
        }
        // Handing the client to the application keeps it reachable after this screen closes; the
        // broadcast is the same one initUI sends when already linked.
        SleepaceApplication.getInstance().setmGoogleApiClient(mGoogleApiClient);

        Intent intent = new Intent("data_from_others");
        sendBroadcast(intent);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reconnects only for request code 1 when the user accepted and the client is neither
        // connecting nor connected; a cancelled resolution leaves the unlinked state that
        // textChange(false) set.
        if (requestCode == 1 && resultCode == RESULT_OK && mGoogleApiClient != null
                && !mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onDestroy() {
        // The client can outlive this activity, so removing the listeners stops callbacks from
        // reaching a destroyed screen.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
        }
        super.onDestroy();
    }

    /**
     * @param b true已经链接  false未链接
     */
    private void textChange(boolean b) {
        // The one place isConnected changes, and it also stores the flag, so the saved state
        // follows every label change.
        if (b) {
            tvWarmTips.setText(getString(R.string.googlefit_connect_detail));
            btConnectSwitch.setText(getString(R.string.health_unconnect_btn));
        } else {
            tvWarmTips.setText(getString(R.string.googlefit_unconnect_detail));
            btConnectSwitch.setText(getString(R.string.health_connect_btn));
        }
        isConnected = b;
        SPUtils.saveWithUserId("google_fit_auto", b);
    }

    /**
     * One session with a single activity-segment point spanning START_TIME to END_TIME, both in
     * epoch milliseconds. The session identifier comes from START_TIME, so each session has its
     * own.
     */
    private
    @NonNull
    SessionInsertRequest insertFitnessSession
            (DataSource activitySegmentDataSource, long START_TIME, long END_TIME) {
        LogUtil.d("Creating a new session for an afternoon run");

        // Create a data set
        DataSet activitySegments = DataSet.create(activitySegmentDataSource);
        // A single data point covering the whole interval, with the activity as its value.
        DataPoint walkingDp = activitySegments.createDataPoint()
                .setTimeInterval(START_TIME, END_TIME, TimeUnit.MILLISECONDS);

        // The activity goes into FIELD_ACTIVITY of the single point; with TAG
        // "SynchronousDataActivity" and START_TIME 1000, the session identifier would be
        // "SynchronousDataActivity1000".
        walkingDp.getValue(Field.FIELD_ACTIVITY).setActivity("sleep.deep");
        activitySegments.add(walkingDp);

        // Create a session with metadata about the activity.
        Session session = new Session.Builder()
                .setName(TAG)
                .setDescription("insert test data")
                .setIdentifier(TAG + START_TIME)
                .setActivity("sleep")
                .setStartTime(START_TIME, TimeUnit.MILLISECONDS)
                .setEndTime(END_TIME, TimeUnit.MILLISECONDS)
                .build();

        // Build a session insert request
        SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                .setSession(session)
                .addDataSet(activitySegments)
                .build();
        return insertRequest;
    }


    /**
     * Sends one fixed sleep session on a worker thread, because the await in doInBackground
     * blocks; onPreExecute and onPostExecute run on the main thread and only log.
     */
    private class TestAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtil.d("同步开始");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Create a data source
            DataSource activitySegmentDataSource = new DataSource.Builder()
                    .setAppPackageName(getPackageName())
                    .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                    .setName(TAG + "-activity segments")
                    .setType(DataSource.TYPE_RAW)
                    .build();
            // Fixed interval in epoch milliseconds, passed unchanged into insertFitnessSession.
            long START_TIME = 1496246994000L;
            long END_TIME = 1496961251000L;
            SessionInsertRequest
                    insertRequest =
                    insertFitnessSession(activitySegmentDataSource,
                            START_TIME, END_TIME);
            // Waits at most one minute for the insert, using whatever state mGoogleApiClient is in
            // when the task runs.
            com.google.android.gms.common.api.Status
                    insertStatus =
                    Fitness.SessionsApi.insertSession(mGoogleApiClient, insertRequest)
                            .await(1, TimeUnit.MINUTES);

            LogUtil.d("   insertRequest          " + insertRequest.toString());
            LogUtil.d("  insertStatus           " + insertStatus.toString());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            LogUtil.d("同步结束");
        }
    }

}
