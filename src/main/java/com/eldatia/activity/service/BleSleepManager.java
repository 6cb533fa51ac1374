package com.eldatia.activity.service;

import android.os.Handler;
import android.os.Message;

import com.eldatia.activity.activity.sleep.sleepFragment.SleepAidController;
import com.eldatia.activity.application.MyApplication;
import com.eldatia.activity.ble.BleConnector;
import com.eldatia.activity.ble.SleepDataSink;
import com.eldatia.activity.bt.BleManager;
import com.eldatia.activity.bt.callback.NotifyCallback;
import com.eldatia.activity.bt.callback.WriteCallback;
import com.eldatia.activity.bt.data.BleDevice;
import com.eldatia.activity.bt.exception.BleException;
import com.eldatia.activity.util.AppUtils;
import com.eldatia.activity.util.ByteUtils;
import com.eldatia.activity.util.FileManager;
import com.eldatia.activity.util.HexUtil;
import com.eldatia.activity.util.JNIUtils;
import com.eldatia.activity.util.config.AppConfig;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Holds BLE sleep-session state and is reached through getInstance. The constructor is public, so
 * other instances can still be created.
 */
public class BleSleepManager {
    private static BleSleepManager instance;
    private int frameCount;
    private boolean started;

    private boolean busy = false;

    //current available sleep-aid mode code.
    private int mode = 0x22;

    private boolean enabled = false;
    private boolean receiving = false;

    private int lastState = -1;

    /**
     * Command frames are sent exactly as written, one write per command.
     */
    final byte[] START_COMMAND_0102 =
            HexUtil.parseHexBytes("A5 5A F1 01 00 00 55 AA".getBytes());
    final byte[] STOP_COMMAND_0102 =
            HexUtil.parseHexBytes("A5 5A F2 01 00 00 55 AA".getBytes());
    final byte[] QUERY_COMMAND_0102 =
            HexUtil.parseHexBytes("A5 5A F6 00 00 00".getBytes());

    final byte[] START_MESSAGE =
            HexUtil.parseHexBytes("53 54 41 52 54".getBytes());
    final byte[] END_MESSAGE =
            HexUtil.parseHexBytes("45 4E 44".getBytes());


    float level = 0;
    int lastValue = 0;

    boolean running = false;


    /**
     * Computed at construction. getExternalFilesDir returns null when external storage is
     * unavailable, and getPath then throws.
     */
    private String tempDir = MyApplication.getAppContext()
            .getExternalFilesDir("temp").getPath();
    private String tempFileName = "temp.det";
    private File tempFile = new File(tempDir + File.separator + tempFileName);

    private ViewCallback viewCallback;
    public static boolean connected;
    public static boolean deviceClosed;

    public static BleSleepManager getInstance() {
        if (instance == null) {
            synchronized (BleSleepManager.class) {
                if (instance == null)
                    instance = new BleSleepManager();
            }
        }
        return instance;
    }

    public BleSleepManager() {

    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
        //mode 33 pushes the wave data once per session
        if (needsWave && mode == 0x21
                && waveListener != null) {
            JNIUtils.getWave(waveData);
            waveListener.onWave(waveData);
            needsWave = false;
        }

        //while collecting, pass the running state to the toggle listener
        if (collecting && toggleListener != null)
            toggleListener.onToggle(this.running);

        //根据播放状态的不同，进行不同的动作。
        if (viewCallback != null)
            viewCallback.onRunning(this.running);
    }

    public interface ViewCallback {
        void onRunning(boolean running);

        void onFile(String file);

        void onMode(int mode);

        void onStep(int step);

    }


    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    public ViewCallback getViewCallback() {
        return viewCallback;
    }

    public BleDevice getDevice() {
        return device;
    }

    public void setDevice(BleDevice device) {
        this.device = device;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isReceiving() {
        return receiving;
    }

    public void setReceiving(boolean receiving) {
        this.receiving = receiving;
    }

    private BleDevice device;
    private SleepDataSink sleepDataSink;

    public void setSleepDataSink(SleepDataSink sink) {
        this.sleepDataSink = sink;
    }

    public SleepDataSink getSleepDataSink() {
        return sleepDataSink;
    }


    private WaveListener waveListener;

    public void setWaveListener(WaveListener listener) {
        this.waveListener = listener;
    }


    /**
     * Data is dropped without calling the callback when the write characteristic is not known yet.
     * registerNotify behaves the same for the notify characteristic.
     */
    public void sendData(byte[] data, WriteCallback callback) {
        if (BleConnector.getInstance().getWriteCharacteristic() != null) {
            BleManager.getInstance().write(device,
                    BleConnector.getInstance()
                            .getWriteCharacteristic().getService()
                            .getUuid().toString(),
                    BleConnector.getInstance()
                            .getWriteCharacteristic().getUuid().toString(),
                    data,
                    callback);
        }
    }

    public void registerNotify(NotifyCallback callback) {

        if (BleConnector.getInstance().getNotifyCharacteristic() != null) {
            BleManager.getInstance().notify(device,
                    BleConnector.getInstance()
                            .getNotifyCharacteristic().getService()
                            .getUuid().toString(),
                    BleConnector.getInstance()
                            .getNotifyCharacteristic().getUuid().toString(),
                    callback);
        }


    }

    NotifyCallback closeWatcher = new NotifyCallback() {
        @Override
        public void onNotifySuccess() {

        }

        @Override
        public void onNotifyFailure(BleException exception) {

        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            try {

                // Java bytes are signed, so -95 matches the byte 0xA1 at index 2. Only a frame of
                // exactly 9 bytes with that byte triggers the disconnect.
                if (data.length == 9 && data[2] == -95) {
                    BleConnector.getInstance().disconnect(true);
                    EventBus.getDefault().post("device_closed");
                }
            } catch (Exception e) {
                FileManager.getInstance().appendLine(MyApplication.getAppContext()
                        .getExternalFilesDir("log").getPath(), AppConfig.logFileName, "版本号监测异常   " + e.getMessage() + "  " + e.toString());
            }
        }


    };


    public void subscribeData() {
        registerNotify(closeWatcher);
    }


    /**
     * receiving and the data subscription are set only after the device acknowledges the start
     * command. A failed write leaves both unchanged.
     */
    public void startRecording() {
        sendData(START_COMMAND_0102, new WriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                receiving = true;
                registerNotify(dataCallback);

                FileManager.getInstance().appendLine(MyApplication.getAppContext()
                        .getExternalFilesDir("log").getPath(), AppConfig.logFileName, "收到了指令并开始了数据   " + AppUtils.getInstance().getCurrentTime());
            }

            @Override
            public void onWriteFailure(BleException exception) {

            }
        });


    }


    /**
     * The temp file and counters are reset only when the stop command is acknowledged.
     */
    public void stopRecording() {
        sendData(STOP_COMMAND_0102, new WriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                receiving = false;
                reset();
            }

            @Override
            public void onWriteFailure(BleException exception) {

            }
        });

    }

    private boolean needsWave = true;

    /** Session state reset without sending START: wave flag, temp file and key. */
    public void prepareSession() {
        needsWave = true;
        deleteTempFile();
        JNIUtils.createKey();
    }

    /** Drops every listener after a hard disconnect and resets the counters. */
    public void release() {
        viewCallback = null;
        waveListener = null;
        dataListener = null;
        spectrumListener = null;
        levelListener = null;
        toggleListener = null;
        sleepDataSink = null;
        reset();
    }

    /**
     * The wave flag and temp file are reset, and createKey runs, before startRecording, so all of
     * this completes before the data subscription exists.
     */
    public void startSession() {
        needsWave = true;
        deleteTempFile();
        JNIUtils.createKey();
        startRecording();

        if (mode == 0x21
                && viewCallback != null)
            viewCallback.onStep(1);
    }

    /**
     * enabled is cleared immediately, whatever the outcome of the stop write.
     */
    public void stopSession() {
        enabled = false;
        stopRecording();
    }

    //wave data to draw wave line;
    private float[] waveData = new float[160];

    /**
     * Refills and returns the same 160-float array on every call, so callers share it.
     */
    public float[] getWaveData() {
        JNIUtils.getWave(waveData);
        return waveData;
    }

    //spectrum data to show bars.
    private float[] spectrum = new float[3];

    public float[] getSpectrum() {
        return spectrum;
    }


    public void reset() {
        frameIndex = 0;
        started = false;
        frameCount = 0;
        errorLogCount = 0;
        sampleIndex = 0;
        deleteTempFile();
    }

    private int retryCount = 0;

    /**
     * Also resets packetIndex, so reset() restarts that count too.
     */
    public void deleteTempFile() {
        packetIndex = 0;
        FileManager.getInstance().deleteFile(tempFile);
    }

    public void resetRetryCount() {
        retryCount = 0;
    }

    /**
     * viewCallback must be set before this is called; there is no null check here.
     */
    public void saveTempFile() {
        viewCallback.onFile(tempDir + File.separator + tempFileName);
    }

    public void resetState() {
        reset();
        if (viewCallback != null) {
            viewCallback.onRunning(false);
            viewCallback.onMode(0);
        }
        if (sleepDataSink != null) {
            sleepDataSink.setSleepState(0);
            sleepDataSink.setSnore(0);
            sleepDataSink.setScene(0);
            sleepDataSink.setMood(0.0F);
        }
    }


    private byte[] bufferOne = new byte[272];

    NotifyCallback dataCallback = new NotifyCallback() {

        @Override
        public void onNotifySuccess() {

        }

        @Override
        public void onNotifyFailure(BleException exception) {

        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            decodeFrame(data);
        }

    };

    private byte[] bufferTwo = new byte[272];

    int errorLogCount=0;

    /**
     * decodedData is one shared 8-float array, reused for every frame and handed to dataListener.
     * A listener that keeps values must copy them. In mode 0x22 the data is delivered before the
     * flag is checked, so error frames reach the listener too.
     */
    private void decodeFrame(byte[] data) {
        int flag;
        flag = JNIUtils.decrypt(mode, data, decodedData);
        if (mode == 0x22
                && dataListener != null) {
            dataListener.onData(decodedData);
        }
        // Flags 0x12 and 0x13 only append a numbered line to the log file. 0x10 disconnects and
        // marks deviceClosed. 0x11 disconnects and posts "device_lowpower" but leaves deviceClosed
        // unchanged.
        if (flag == 0x12) {
            errorLogCount++;
            FileManager.getInstance()
                    .appendLine(MyApplication.getAppContext()
                                    .getExternalFilesDir("log").getPath(),
                            AppConfig.logFileName,
                            "数据缺失长短异常" + errorLogCount + " " + AppUtils.getInstance().getCurrentTime());
        } else if (flag == 0x13) {
            errorLogCount++;
            FileManager.getInstance()
                    .appendLine(MyApplication.getAppContext()
                                    .getExternalFilesDir("log").getPath(),
                            AppConfig.logFileName,
                            "帧头帧尾校验出错" + errorLogCount + " " + AppUtils.getInstance().getCurrentTime());
        } else if (flag == 0x10) {
            BleConnector.getInstance().disconnect(true);
            deviceClosed = true;
            EventBus.getDefault().post("device_closed");
        } else if (flag == 0x11) {
            BleConnector.getInstance().disconnect(true);
            EventBus.getDefault().post("device_lowpower");
        }
    }

    private int frameIndex = 0;
    private ToggleListener toggleListener;

    public void setToggleListener(ToggleListener listener) {
        this.toggleListener = listener;
    }

    private boolean collecting = false;

    /**
     * The accumulators are zeroed only when collecting turns on. Turning it off keeps their
     * values.
     */
    public void setCollecting(boolean collecting) {
        if (collecting) {
            sampleIndex = 0;
            sampleCountX = 0;
            sumY = 0;
            sumZ = 0;
            sumW = 0;

        }
        this.collecting = collecting;
    }


    //data to store current frame 8 sample data.
    private float[] decodedData = new float[8];

    /**
     * When not running, the caller's array is zeroed in place before delivery. dataListener must
     * be set.
     */
    public void dispatchData(float[] data) {
        if (!isRunning()) {
            for (int index = 0; index < data.length; index++) {
                data[index] = 0;
            }
        }
        dataListener.onData(data);
    }

    /**
     * Zeroes the shared spectrum array when not running. spectrumListener must be set.
     */
    public void dispatchSpectrum() {
        if (!isRunning()) {
            for (int index = 0; index < spectrum.length; index++) {
                spectrum[index] = 0;
            }
        }
        spectrumListener.onSpectrum(spectrum);
    }

    private SpectrumListener spectrumListener;

    public void setSpectrumListener(SpectrumListener listener) {
        this.spectrumListener = listener;
    }

    public SpectrumListener getSpectrumListener() {
        return spectrumListener;
    }

    public DataListener getDataListener() {
        return dataListener;
    }

    public void setLevelListener(LevelListener levelListener) {
        this.levelListener = levelListener;
    }

    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * The EEG data page: bodyData's values in order are heart rate, SpO2, posture code and
     * forehead temperature.
     */
    public void setDataListener(com.eldatia.activity.ble.DataListener listener) {
        setSleepDataSink(new SleepDataSink() {
            @Override
            public void setSnore(int heartRate) {
                listener.onIntData(heartRate);
            }

            @Override
            public void setScene(int bloodOxygen) {
                listener.onLevelData(bloodOxygen);
            }

            @Override
            public void setMood(float temperature) {
                listener.onFloatData(temperature);
            }

            @Override
            public void setSleepState(int posture) {
                listener.onCountData(posture);
            }
        });
    }

    private DataListener dataListener;

    public interface SpectrumListener {
        void onSpectrum(float[] data);
    }

    public interface DataListener {
        void onData(float[] data);
    }

    private LevelListener levelListener;

    public LevelListener getLevelListener() {
        return levelListener;
    }

    public interface LevelListener {
        void onLevel(float level);
    }

    public interface ToggleListener {
        boolean onToggle(boolean running);
    }

    public interface WaveListener {
        void onWave(float[] data);
    }

    private int sampleIndex = 0;
    private int sampleCountX = 0;
    private float sumY = 0, sumZ = 0, sumW = 0;
    private int stayCounts = -1;
    int errorTime = 0;


    String binPath = "/sdcard/" + "HNZN_24.bin";
    int packetIndex;
    byte[] header;
    byte[] fileData;
    byte[] firstChunk;
    byte[] lastChunk;
    int totalSize;
    int sentBytes;

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object. what 0
     * sets the dialog maximum, 1 sends firstChunk, 3 sends the checksum trailer, and 4 sends
     * lastChunk.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (SleepAidController.progressDialog != null)
                    SleepAidController.progressDialog.setMax(totalSize);


            } else if (msg.what == 1) {
                sendData(firstChunk, writeCallback);
                if (SleepAidController.progressDialog != null) {
                    // sentBytes advances only while the progress dialog exists, so without the
                    // dialog it stays at its old value.
                    sentBytes = sentBytes + firstChunk.length;
                    SleepAidController.progressDialog.setProgress(sentBytes);
                }


            } else if (msg.what == 3) {
                if (fileData != null) {

                    // The trailer is 5 bytes: header[0..1] hold the first two checksum bytes and
                    // header[2..4] hold END_MESSAGE. The checksum must be at least 2 bytes long.
                    byte[] dir = ByteUtils.checksum(fileData);
                    header = new byte[5];
                    System.arraycopy(dir, 0, header,
                            0, 2);

                    System.arraycopy(END_MESSAGE, 0, header,
                            2, 3);
                    sendData(header, writeCallback);


                }
            } else if (msg.what == 4) {
                sendData(lastChunk, writeCallback);
                if (SleepAidController.progressDialog != null) {
                    sentBytes = sentBytes + lastChunk.length;
                    SleepAidController.progressDialog.setProgress(sentBytes);
                }


            }

        }
    };

    WriteCallback writeCallback = new WriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {

        }

        @Override
        public void onWriteFailure(BleException exception) {

        }
    };

}
