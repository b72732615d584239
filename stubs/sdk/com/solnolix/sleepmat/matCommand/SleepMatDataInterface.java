/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matCommand;

import com.solnolix.sleepmat.matDataObject.BPMLog;
import com.solnolix.sleepmat.matDataObject.BreBluetoothInfo;
import com.solnolix.sleepmat.matDataObject.BreSetupConfiguration;
import com.solnolix.sleepmat.matDataObject.BreWifiInfo;
import com.solnolix.sleepmat.matDataObject.MatConfiguration;
import com.solnolix.sleepmat.matDataObject.MatStatus;
import com.solnolix.sleepmat.matDataObject.SleepLog;
import com.solnolix.sleepmat.matDataObject.SoundLog;
import com.solnolix.sleepmat.matDataObject.TemperatureLog;

/** What the mat sends, called on the main thread. */
public interface SleepMatDataInterface {
    void onMacAddressReceived(String address);
    void onBluetoothVersionReceived(int version);
    void onMatTypeVersionReceived(int mattype, int matVersion);
    void onAuthorizeResponseReceived(int result);
    void onMatAckReceived(int command);
    void onBabyStatusRawReceived(String status);
    void onBabyStatusReceived(MatStatus status);
    void onMatStatusIndicationReceived(int param1, int param2);
    void onMatPowerOffStatusReceived();
    void onSleepMatTimeReceived(int year, int month, int day, int hour, int minute, int second);
    void onSoundLevelReceived(int volume);
    void onBreathScopeReceived(int value);
    void onApneaLogReceived(int year, int month, int day, int[] logLine);
    void onSleepLogReceived(SleepLog periodicSleepLog);
    void onSleepLogPacketReceived();
    void onSleepLogPacketRequested();
    void onSoundLogReceived(SoundLog soundLog);
    void onTemperatureLogReceived(TemperatureLog tempLog);
    void onBPMLogReceived(BPMLog bpmLog);
    void onTiValueReceived(String tiValue);
    void onTemperatureReceived(float v);
    void onMatConfigurationReceived(MatConfiguration matConfiguration);
    void onBRECurrentSetupReceived(BreSetupConfiguration breSetup);
    void onA2DPStatusReceived(boolean isEnabled);
    void onBreFirmwareVersionReceived(String firmwareVer, String firmwareNum, int major);
    void onSleepMatModelNameReceived(String modelname);
    void onMatMcuVersionReceived(String mcuVersion);
    void onSleepMatBellTempConfigReceived(int tempInt, int tempUnit);
    void onBluetoothDisconnectIndicationReceived(int result, int deviceId);
    void onBluetoothInquiryFinishReceived(int result, int deviceCount);
    void onBluetoothInquiryResultReceived(BreBluetoothInfo arg0);
    void onWLANConnectResponseReceived(int result);
    void onBluetoothDeviceConnectConfirmReceived(int result, int deviceId);
    void onMatRequestTimeReceived();
    void onBRESetupResponseReceived(int result);
    void onChangePasswordResponseReceived(int result, int value);
    void onConfigurationCurrentResultReceived(String first, String second, int value1, int value2);
    void onConfigurationResponseReceived(int result, int value);
    void onFirmwareUpgradeResponseReceived(int result, int value);
    void onSetupExitResponseReceived(int result);
    void onWLANInquiryFinishReceived(int result);
    void onWLANInquiryResultReceived(BreWifiInfo info);
}
