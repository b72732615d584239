/*
 * Replacement for the mat maker's SDK (not served by any registry), written for this project from
 * the app's calls. See README.md.
 */
package com.solnolix.sleepmat.matDataObject;

import android.os.Parcel;
import android.os.Parcelable;

/** One decoded status frame of the mat. */
public class MatStatus implements Parcelable {
    private static final MatStatus instance = new MatStatus();

    public int babyBreathRate;
    public boolean babySleeping, babyMoving, babyWakeUp, babyAbsence, noBaby, babyToggle, babyApnea,
            babyApneaAlarmCleared, babyAbnormalRapidBreath, babyAbnormalSlowBreath, matInit, matError,
            matBatteryLow;
    public int matErrorCode;
    public int matRssi;
    public MatBabyStatus babyStatus;

    public MatStatus() {
        reset();
    }

    /** The shared instance that the app fills itself. */
    public static MatStatus getInstance() {
        return instance;
    }

    /** No state, no error, and a breath rate of -1 ("no rate"). */
    public void reset() {
        babyBreathRate = -1;
        babySleeping = babyMoving = babyWakeUp = babyAbsence = noBaby = babyToggle = babyApnea = false;
        babyApneaAlarmCleared = babyAbnormalRapidBreath = babyAbnormalSlowBreath = false;
        matInit = matError = matBatteryLow = false;
        matErrorCode = -1;
        matRssi = 0;
        babyStatus = null;
    }

    private boolean[] flags() {
        return new boolean[] {babySleeping, babyMoving, babyWakeUp, babyAbsence, noBaby, babyToggle,
                babyApnea, babyApneaAlarmCleared, babyAbnormalRapidBreath, babyAbnormalSlowBreath,
                matInit, matError, matBatteryLow};
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(babyBreathRate);
        dest.writeBooleanArray(flags());
        dest.writeInt(matErrorCode);
        dest.writeInt(matRssi);
        dest.writeInt(babyStatus == null ? -1 : babyStatus.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MatStatus> CREATOR = new Creator<MatStatus>() {
        @Override
        public MatStatus createFromParcel(Parcel in) {
            MatStatus s = new MatStatus();
            s.babyBreathRate = in.readInt();
            boolean[] f = new boolean[13];
            in.readBooleanArray(f);
            s.babySleeping = f[0]; s.babyMoving = f[1]; s.babyWakeUp = f[2]; s.babyAbsence = f[3];
            s.noBaby = f[4]; s.babyToggle = f[5]; s.babyApnea = f[6]; s.babyApneaAlarmCleared = f[7];
            s.babyAbnormalRapidBreath = f[8]; s.babyAbnormalSlowBreath = f[9]; s.matInit = f[10];
            s.matError = f[11]; s.matBatteryLow = f[12];
            s.matErrorCode = in.readInt();
            s.matRssi = in.readInt();
            int status = in.readInt();
            s.babyStatus = status < 0 ? null : MatBabyStatus.values()[status];
            return s;
        }

        @Override
        public MatStatus[] newArray(int size) {
            return new MatStatus[size];
        }
    };
}
