/*
 * Runs BLE scans through a single BluetoothClient, filters each result and decides how a matching
 * scale reaches the connector. configure must run before results arrive, because most handling
 * paths read bleOptions and addressList directly. Results come in through onDeviceFounded and are
 * processed one at a time on a background thread. Each is then either connected directly or passed
 * to DeviceCacheStore, whose DeviceTypeCallback later starts the connect. The searching flag from
 * the search lifecycle callbacks and scanAccepting, cleared once a connect begins, gate which
 * results are used. A failed connect either restarts the search or disconnects, depending on
 * retryOnFail.
 */
package com.norveto.ppscale.business.ble.scan;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.norveto.ppscale.internal.callback.DeviceTypeCallback;
import com.norveto.ppscale.internal.model.AdvertisedData;
import com.norveto.ppscale.business.store.DeviceCacheStore;
import com.norveto.ppscale.business.ble.BleOptions;
import com.norveto.ppscale.business.ble.PPScale;
import com.norveto.ppscale.business.ble.profile.BleConnector;
import com.norveto.ppscale.business.ble.profile.ConnectListener;
import com.norveto.ppscale.business.ble.listener.PPBleStateInterface;
import com.norveto.ppscale.business.device.DeviceManager;
import com.norveto.ppscale.business.device.PPDeviceType;
import com.norveto.ppscale.business.device.PPUnitType;
import com.norveto.ppscale.business.state.PPBleSwitchState;
import com.norveto.ppscale.business.state.PPBleWorkState;
import com.norveto.ppscale.util.BleUtil;
import com.norveto.ppscale.util.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BleScanManager implements SearchResponse, BleController {
    /**
     * Single worker thread: onDeviceFounded queues each result here, so handleSearchResult runs
     * for one result at a time, in arrival order, off the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private DeviceCacheStore scanResultStore;
    private ConnectListener connectManager;

    private static volatile BleScanManager instance;
    private BluetoothClient bluetoothClient;

    private PPBleStateInterface stateListener;
    private BleOptions bleOptions;

    /**
     * Written by the search lifecycle callbacks and read on the executor thread; results handled
     * while it is false are dropped in onDeviceFounded.
     */
    private boolean searching = false;
    /**
     * Recomputed for every result: true when addressList is null or empty, which switches
     * filtering to the device-name list instead of addresses.
     */
    private boolean bindByName;
    /**
     * Set by configure. When non-empty, only these addresses pass onDeviceFounded. In the BMDJ
     * branch, membership decides between a direct connect and going through the cache store.
     */
    private List<String> addressList;
    /**
     * onConnecting sets this false so later results are dropped; startSearch sets it true again,
     * so a false lasts until the next search.
     */
    private volatile boolean scanAccepting;
    /**
     * Set only on the Wi-Fi-configuration direct-connect path through enableRetry, so
     * onConnectFailed restarts the search instead of disconnecting. Cleared when a connect ends or
     * the store reports completion.
     */
    private boolean retryOnFail;
    /**
     * Scan length in milliseconds on Lollipop and later: 5 * 60 * 1000 = 300000, which is five
     * minutes. It is public static, so a change affects every later search.
     */
    public static int searchTimeoutMs = 5 * 60 * 1000;

    /**
     * One shared listener is handed to every connect call, feeding connection progress back into
     * the scanning state.
     */
    ConnectListener.ConnectEventAdapter connectListener = new ConnectListener.ConnectEventAdapter() {

        @Override
        public void onConnecting() {
            scanAccepting = false;
        }

        @Override
        public void onConnectFailed() {
            if (retryOnFail) {
                Logger.d("connect fail retry search");
                // Passing false tells DeviceCacheStore.onSearchStart this is not a restart.
                startSearch(false);
            } else {
                Logger.d("stop wifi config diconnect");
                disconnect();
            }
        }

        @Override
        public void onConnectEnd() {
            clearRetry();
        }

    };

    /**
     * Instances come only through getInstance. Results are accepted from the start, and retry
     * starts off.
     */
    private BleScanManager(Context context) {
        scanResultStore = DeviceCacheStore.getInstance();
        connectManager = BleConnector.getInstance();
        scanAccepting = true;
        retryOnFail = false;
        initBluetoothClient(context);
    }

    /**
     * Below Lollipop, timeoutMS is ignored and the fixed 1000, 1000 argument pair is used instead.
     */
    private SearchRequest buildSearchRequest(int timeoutMS) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new SearchRequest.Builder().searchBluetoothLeDevice(1000, 1000).build();
        } else {
            return new SearchRequest.Builder().searchBluetoothLeDevice(timeoutMS).build();
        }
    }

    /**
     * Double-checked locking on the volatile field. Only the context from the first call is used,
     * and the client keeps only its application context.
     */
    public static BleScanManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BleScanManager.class) {
                if (instance == null) {
                    instance = new BleScanManager(context);
                }
            }
        }
        return instance;
    }



    private void initClient(BluetoothClient client) {
        this.bluetoothClient = client;
        connectManager.setBluetoothClient(bluetoothClient);
    }

    /**
     * Does not connect at once. It registers a DeviceTypeCallback on the store, and the connect
     * starts when the store calls onDeviceType with a model. Every caller first hands this
     * result's scan record to the store via handleScanRecord.
     */
    private void requestConnect(final SearchResult result) {
        scanResultStore.setDeviceTypeCallback(new DeviceTypeCallback() {

            @Override
            public void onPrepare() {
                connectManager.prepareConnect();
            }

            @Override
            public void onDeviceType(int model) {
                if (result != null) {
                    Logger.d("start connect device mac = " + result.getAddress() + " deviceType = " + model);
                }

                // bleOptions is shared, so the type written here stays for later connects until it
                // is overwritten.
                bleOptions.setDeviceType(model);

                connectManager.setBleOptions(bleOptions);
                connectManager.connect(result, connectListener);

            }

            @Override
            public void onDisconnect() {
                connectManager.disconnect();
            }

            @Override
            public void onComplete() {
                clearRetry();
            }

        });
    }

    /**
     * Chooses one of four routes by device name: BMDJ scales, scales needing Wi-Fi configuration,
     * names in DeviceListNeedConnect that connect at once, and all others, which go through the
     * store and requestConnect. Most direct-connect paths return early if BleConnector already has
     * a connection.
     */
    private void handleSearchResult(SearchResult result, String deviceName) {
        if(!scanAccepting) return;
        Logger.d("searchResult deviceName = " + deviceName + " deviceMac = " + result.getAddress() + ByteUtils.byteToString(result.scanRecord));


        if (PPDeviceType.Scale.isBMDJScale(DeviceManager.getDeviceType(deviceName))) {
            // With the BMDJ feature flag, a device already in addressList connects straight away.
            // Any other device is recorded and sent through requestConnect, and an error asks for
            // binding first.
            if (bleOptions.getFeaturesFlag() == BleOptions.ScaleFeatures.FEATURES_BMDJ) {
                if (addressList == null || !addressList.contains(result.getAddress())) {
                    scanResultStore.handleScanRecord(result.scanRecord, result.getAddress(), deviceName);
                    requestConnect(result);
                    Logger.e(" Please bind the device first about BMDJ Scale");
                } else {
                    connectManager.setBleOptions(bleOptions);
                    connectManager.connect(result, connectListener);
                }
            } else {
                scanResultStore.handleScanRecord(result.scanRecord, result.getAddress(), deviceName);
                requestConnect(result);
            }
        } else if (PPDeviceType.Scale.isConfigWifiScale(DeviceManager.getDeviceType(deviceName))) { // 需要配网的秤
            // A non-empty SSID means Wi-Fi configuration is wanted. Retry is enabled before the
            // direct connect, so a failure restarts the search.
            if (bleOptions != null && !TextUtils.isEmpty(bleOptions.getSsid())) {
                if(BleConnector.getInstance().hasConnection()){
                    Logger.e("ppScale_ Device is connected");
                    return;
                }
                enableRetry();
                bleOptions.setDeviceType(DeviceManager.getDeviceType(deviceName));
                connectManager.setBleOptions(bleOptions);
                connectManager.connect(result, connectListener);
            } else {
                // Without an SSID, searchTag picks the route. A value of 1 connects directly and
                // returns. A value of 0, or any other value, records the scan record and falls
                // through to requestConnect.
                if (bleOptions.getSearchTag() == 0) {
                    scanResultStore.handleScanRecord(result.scanRecord, result.getAddress(), deviceName);
                } else if (bleOptions.getSearchTag() == 1) {
                    if(BleConnector.getInstance().hasConnection()){
                        Logger.e("ppScale_ Device is connected");
                        return;
                    }
                    bleOptions.setDeviceType(DeviceManager.getDeviceType(deviceName));
                    connectManager.setBleOptions(bleOptions);
                    connectManager.connect(result, connectListener);
                    return;
                } else {
                    scanResultStore.handleScanRecord(result.scanRecord, result.getAddress(), deviceName);
                }

                requestConnect(result);
            }
        } else if (DeviceManager.DeviceList.DeviceListNeedConnect.contains(deviceName)) { // 直接连接的秤
            if(BleConnector.getInstance().hasConnection()){
                Logger.e("ppScale_ Device is connected");
                return;
            }
            bleOptions.setDeviceType(DeviceManager.getDeviceType(deviceName));
            connectManager.setBleOptions(bleOptions);
            connectManager.connect(result, connectListener);
        } else { // 一般的秤
            scanResultStore.handleScanRecord(result.scanRecord, result.getAddress(), deviceName);
            requestConnect(result);
        }
    }

    /**
     * On every adapter on/off change, the listener resets the connector's connect state to false
     * and forwards the switch state. It does this only once configure has supplied a state
     * listener.
     */
    private void initBluetoothClient(Context context) {
        BluetoothClient client = new BluetoothClient(context.getApplicationContext());
        this.initClient(client);
        BluetoothStateListener stateListener = new BluetoothStateListener() {
            @Override
            public void onBluetoothStateChanged(boolean isOpen) {
                if (BleScanManager.this.stateListener != null) {
                    connectManager.updateConnectState(false);
                    BleScanManager.this.stateListener.monitorBluetoothSwitchState(
                            isOpen ? PPBleSwitchState.PPBleSwitchStateOn : PPBleSwitchState.PPBleSwitchStateOff
                    );
                }
            }
        };
        this.bluetoothClient.registerBluetoothStateListener(stateListener);
    }

    /**
     * Reports Searching, then reopens result acceptance. With an existing connection, the
     * connection is closed and the scan starts 1500 ms later on the main looper, giving the close
     * time to take effect. Otherwise the store is reset and the scan starts at once.
     */
    private void startSearch(final boolean isRestart) {
        onSearchStarted();
        scanAccepting = true; // until a connection attempt begins
        if (!connectManager.hasConnection()) {
            Logger.e("ppScale_ Device is not connected About to search");
            scanResultStore.onSearchStart(isRestart);
            bluetoothClient.search(buildSearchRequest(searchTimeoutMs), this);
        } else {
            Logger.e("ppScale_ Device is connected About to disconnect");
            connectManager.closeConnection();
            // 断开连接后延时再搜索
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanResultStore.onSearchStart(isRestart);
                    bluetoothClient.search(buildSearchRequest(searchTimeoutMs), BleScanManager.this);
                }
            }, 1500);
        }
    }

    /**
     * Returns true only if Bluetooth is already on. If it is off, asks the client to open it but
     * still returns false, so searchIfReady skips this call and a later call is needed.
     */
    private boolean isBluetoothReady() {
        if (bluetoothClient != null) {
            if (bluetoothClient.isBluetoothOpened()) {
                return true;
            } else {
                bluetoothClient.openBluetooth();
            }
        }
        return false;
    }



//--------------------------℗  public method  ℗-----------------------------------------

    // -- Search Methods

    @Override
    public void searchDevices() {
        searchIfReady(false);
    }

    @Override
    public void configure(PPScale.Builder builder) {
        // Result handling reads these three fields, so configure has to run before searching.
        this.addressList = builder.addressList;
        this.bleOptions = builder.bleOptions;
        this.stateListener = builder.bleStateInterface;

        connectManager.setBleStateInterface(stateListener);
        // The builder's protocol filter and user model go to the store; the user model also goes
        // to the connector.
        scanResultStore.setProtocolFilter(builder.protocalFilterImpl, builder.userModel);
        connectManager.setUserModel(builder.userModel);

    }

    @Override
    public void setUnitType(PPUnitType unitType) {
        this.connectManager.setUnitType(unitType);
    }

    @Override
    public void setUserId(String userId) {
        this.connectManager.setUserId(userId);
    }


    @Override
    public void searchIfReady(boolean isRestart) {
        if (isBluetoothReady()) {
            startSearch(isRestart);
        }
    }

    @Override
    public void stopSearch2() {
        // Stops only the scan; connections and retry state are left as they are.
        getBluetoothClient().stopSearch();
    }

    @Override
    public void setTargetName(String targetName) {
        connectManager.setTargetName(targetName);
    }


    @Override
    public BluetoothClient getBluetoothClient() {
        return bluetoothClient;
    }

    // endregion

    // region Operate Methods

    @Override
    public void reconnect() {
        connectManager.reconnect();
    }

    @Override
    public void startWeighing() {
        connectManager.startWeighing();
    }

    @Override
    public void stopWeighing() {
        connectManager.stopWeighing();
    }


    @Override
    public boolean isConnected() {
        return connectManager.isConnected();
    }

    @Override
    public void disconnect() {
        Logger.d("disConnect");
        connectManager.disconnect();
    }

    @Override
    public void startMeasurement() {
        connectManager.startMeasurement();
    }

    @Override
    public void resetDevice() {
        connectManager.resetDevice();
    }


    /**
     * Called from the listener's onConnectEnd and the store's onComplete, so a finished connect
     * cannot later trigger a retry search.
     */
    @Override
    public void clearRetry() {
        retryOnFail = false;
    }

    public void enableRetry() {
        retryOnFail = true;
    }

    /**
     * Called by the client for each scan result. The work is queued on the executor. There the
     * result is dropped if searching is off, then filtered by name or by address before reaching
     * handleSearchResult.
     */
    public void onDeviceFounded(SearchResult result) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    Logger.d("bind searchResult deviceName 111 = " + result.getName() + " deviceMac = " + result.getAddress() + " byte = " + ByteUtils.byteToString(result.scanRecord));
                    if (!searching) {
                        return;
                    }
                    bindByName = addressList == null || addressList.isEmpty();
                    String deviceName = result.getName();
                    // 名称为空时从广播数据中解析
                    if (TextUtils.isEmpty(deviceName) || deviceName.equals("NULL")) {
                        AdvertisedData advertisedData = BleUtil.parseAdertisedData(result.scanRecord);
                        deviceName = advertisedData == null ? deviceName : advertisedData.getName();
                    }
                    if (bindByName) {
                        Logger.d("bind searchResult deviceName = " + result.getName() + " deviceMac = " + result.getAddress() + " byte = " + ByteUtils.byteToString(result.scanRecord));
                        Logger.d("bind searchResult name = " + deviceName + " deviceAdress = " + result.getAddress());
                        // The allowed names come from the feature flag and custom list in
                        // bleOptions, so a name outside that list ends handling here.
                        if (!DeviceManager.getDeviceList(bleOptions.getFeaturesFlag(), bleOptions.getDeviceListCustorm()).contains(deviceName)) {
                            return;
                        }
                    } else {
                        if (!addressList.contains(result.getAddress())) {
                            return;
                        }
                    }
                    handleSearchResult(result, deviceName);
                }
            }
        });
    }

    @Override
    public void onSearchStopped() {
        searching = false;
        if (stateListener != null) {
            stateListener.monitorBluetoothWorkState(PPBleWorkState.PPBleWorkSearchTimeOut);
        }
    }


    @Override
    public void onSearchStarted() {
        searching = true;
        if (stateListener != null) {
            stateListener.monitorBluetoothWorkState(PPBleWorkState.PPBleWorkStateSearching);
        }
    }

    @Override
    public void onSearchCanceled() {
        searching = false;
        if (stateListener != null) {
            stateListener.monitorBluetoothWorkState(PPBleWorkState.PPBleStateSearchCanceled);
        }
    }


}
