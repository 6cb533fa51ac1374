/*
 * Carries one record as a mutable JavaBean: an int id, a username, twenty-five numbered brainWave
 * strings plus brainWaveChannel, the vital-sign and device-status strings, frameNum, checkout,
 * savaDate and an int isNew. Each getter returns its field unchanged and each setter stores its
 * argument with no parsing, range check or null check, so whatever text a caller supplies is what
 * later readers get. It implements Serializable, and its one static constant is marked with the
 * afinal sqlite Transient annotation.
 */
package com.eldatia.activity.bean;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * Java serialization matches fields by name, so renaming a field drops its value when reading data
 * written before the rename.
 */
public class BrainWaveBtBean implements Serializable {

	/**
	 * Kept fixed so serialized instances stay readable after compatible class changes; changing
	 * this number makes older serialized data fail to load with an InvalidClassException.
	 */
	@Transient
	private static final long serialVersionUID = 6775216373176899596L;
	/**
	 * Public as well as reachable through getId and setId, so code may write it directly; as an
	 * int it reads 0 until set.
	 */
	public int id;

	/**
	 * Null until set; it is the only field here naming whose record this is.
	 */
	private String username;

	/**
	 * The twenty-five brainWave fields are separate strings with no shared array or count, so code
	 * that fills or reads them has to call each numbered getter or setter by name; an unset value
	 * stays null rather than empty.
	 */
	private String brainWave1;
	private String brainWave2;
	private String brainWave3;
	private String brainWave4;
	private String brainWave5;
	private String brainWave6;
	private String brainWave7;
	private String brainWave8;
	private String brainWave9;
	private String brainWave10;

	private String brainWave11;
	private String brainWave12;
	private String brainWave13;
	private String brainWave14;
	private String brainWave15;
	private String brainWave16;
	private String brainWave17;
	private String brainWave18;
	private String brainWave19;
	private String brainWave20;


	private String brainWave21;
	private String brainWave22;
	private String brainWave23;
	private String brainWave24;
	private String brainWave25;
	/**
	 * Stored beside the numbered values, but nothing in this class combines it with them.
	 */
	private String brainWaveChannel;

	private String heartRate;
	/**
	 * The only field whose name starts with an upper-case letter, while its accessors use the
	 * usual getBloodOxygenConcentration and setBloodOxygenConcentration names, so anything reading
	 * field names by reflection sees a different spelling from the accessors.
	 */
	private String BloodOxygenConcentration;
	private String foreheadTemperature;
	private String bodyPosition;
	private String batteryLevel;
	private String errorState;

	/**
	 * Kept as text, so any ordering or gap check on frames needs the caller to parse it first.
	 */
	private String frameNum;

	private String checkout;
	/**
	 * A plain string; no date format is enforced here.
	 */
	private String savaDate;
	/**
	 * An int rather than a boolean, reading 0 until setIsNew is called.
	 */
	private int isNew;

	public String getUsername() { return username; }

	public void setUsername(String username) { this.username = username; }

	/**
	 * Returns the same value as reading the public id field directly.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getBrainWave1() {
		return brainWave1;
	}

	public void setBrainWave1(String brainWave1) {
		this.brainWave1 = brainWave1;
	}

	public String getBrainWave2() {
		return brainWave2;
	}

	public void setBrainWave2(String brainWave2) {
		this.brainWave2 = brainWave2;
	}

	public String getBrainWave3() {
		return brainWave3;
	}

	public void setBrainWave3(String brainWave3) {
		this.brainWave3 = brainWave3;
	}

	public String getBrainWave4() {
		return brainWave4;
	}

	public void setBrainWave4(String brainWave4) {
		this.brainWave4 = brainWave4;
	}

	public String getBrainWave5() {
		return brainWave5;
	}

	public void setBrainWave5(String brainWave5) {
		this.brainWave5 = brainWave5;
	}

	public String getBrainWave6() {
		return brainWave6;
	}

	public void setBrainWave6(String brainWave6) {
		this.brainWave6 = brainWave6;
	}

	public String getBrainWave7() {
		return brainWave7;
	}

	public void setBrainWave7(String brainWave7) {
		this.brainWave7 = brainWave7;
	}

	public String getBrainWave8() {
		return brainWave8;
	}

	public void setBrainWave8(String brainWave8) {
		this.brainWave8 = brainWave8;
	}

	public String getBrainWave9() {
		return brainWave9;
	}

	public void setBrainWave9(String brainWave9) {
		this.brainWave9 = brainWave9;
	}

	public String getBrainWave10() {
		return brainWave10;
	}

	public void setBrainWave10(String brainWave10) {
		this.brainWave10 = brainWave10;
	}

	public String getBrainWave11() {
		return brainWave11;
	}

	public void setBrainWave11(String brainWave11) {
		this.brainWave11 = brainWave11;
	}

	public String getBrainWave12() {
		return brainWave12;
	}

	public void setBrainWave12(String brainWave12) {
		this.brainWave12 = brainWave12;
	}

	public String getBrainWave13() {
		return brainWave13;
	}

	public void setBrainWave13(String brainWave13) {
		this.brainWave13 = brainWave13;
	}

	public String getBrainWave14() {
		return brainWave14;
	}

	public void setBrainWave14(String brainWave14) {
		this.brainWave14 = brainWave14;
	}

	public String getBrainWave15() {
		return brainWave15;
	}

	public void setBrainWave15(String brainWave15) {
		this.brainWave15 = brainWave15;
	}

	public String getBrainWave16() {
		return brainWave16;
	}

	public void setBrainWave16(String brainWave16) {
		this.brainWave16 = brainWave16;
	}

	public String getBrainWave17() {
		return brainWave17;
	}

	public void setBrainWave17(String brainWave17) {
		this.brainWave17 = brainWave17;
	}

	public String getBrainWave18() {
		return brainWave18;
	}

	public void setBrainWave18(String brainWave18) {
		this.brainWave18 = brainWave18;
	}

	public String getBrainWave19() {
		return brainWave19;
	}

	public void setBrainWave19(String brainWave19) {
		this.brainWave19 = brainWave19;
	}

	public String getBrainWave20() {
		return brainWave20;
	}

	public void setBrainWave20(String brainWave20) {
		this.brainWave20 = brainWave20;
	}

	public String getBrainWave21() {
		return brainWave21;
	}

	public void setBrainWave21(String brainWave21) {
		this.brainWave21 = brainWave21;
	}

	public String getBrainWave22() {
		return brainWave22;
	}

	public void setBrainWave22(String brainWave22) {
		this.brainWave22 = brainWave22;
	}

	public String getBrainWave23() {
		return brainWave23;
	}

	public void setBrainWave23(String brainWave23) {
		this.brainWave23 = brainWave23;
	}

	public String getBrainWave24() {
		return brainWave24;
	}

	public void setBrainWave24(String brainWave24) {
		this.brainWave24 = brainWave24;
	}

	public String getBrainWave25() {
		return brainWave25;
	}

	public void setBrainWave25(String brainWave25) {
		this.brainWave25 = brainWave25;
	}

	public String getBrainWaveChannel() {
		return brainWaveChannel;
	}

	public void setBrainWaveChannel(String brainWaveChannel) {
		this.brainWaveChannel = brainWaveChannel;
	}

	public String getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(String heartRate) {
		this.heartRate = heartRate;
	}

	public String getBloodOxygenConcentration() {
		return BloodOxygenConcentration;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the plain
	 * assignment reaches the field without this.
	 */
	public void setBloodOxygenConcentration(String bloodOxygenConcentration) {
		BloodOxygenConcentration = bloodOxygenConcentration;
	}

	public String getForeheadTemperature() {
		return foreheadTemperature;
	}

	public void setForeheadTemperature(String foreheadTemperature) {
		this.foreheadTemperature = foreheadTemperature;
	}

	public String getBodyPosition() {
		return bodyPosition;
	}

	public void setBodyPosition(String bodyPosition) {
		this.bodyPosition = bodyPosition;
	}

	public String getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public String getErrorState() {
		return errorState;
	}

	public void setErrorState(String errorState) {
		this.errorState = errorState;
	}

	public String getFrameNum() {
		return frameNum;
	}

	public void setFrameNum(String frameNum) {
		this.frameNum = frameNum;
	}

	public String getCheckout() {
		return checkout;
	}

	public void setCheckout(String checkout) {
		this.checkout = checkout;
	}

	public String getSavaDate() {
		return savaDate;
	}

	public void setSavaDate(String savaDate) {
		this.savaDate = savaDate;
	}

	public int getIsNew() {
		return isNew;
	}

	/**
	 * Accepts any int; nothing here limits it to 0 or 1.
	 */
	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
}
