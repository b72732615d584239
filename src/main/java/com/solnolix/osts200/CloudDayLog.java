/*
 * Plain holder for one day's logs, keyed by year, month and day strings, carrying sleep, sound
 * average, sound peak, temperature and bpm logs as strings through get/set pairs with no checks.
 */
package com.solnolix.osts200;

public class CloudDayLog 
{
	
	/**
	 * Fields are package-private, so code in this package can read and write them directly without
	 * the accessors.
	 */
	String day;
	String month;
	String sleepLog;
	String soundAverageLog;
	String soundPeakLog;    
	String temperatureLog;
	String year;
	String bpmLog;

	public String getDay() { return day; }
	public void setDay(String day) { this.day = day; }
	public String getMonth() { return month; }
	public void setMonth(String month) { this.month = month; }
	public String getSleepLog() { return sleepLog; }
	public void setSleepLog(String sleepLog) { this.sleepLog = sleepLog; }
	public String getSoundAverageLog() { return soundAverageLog; }
	public void setSoundAverageLog(String soundAverageLog) { this.soundAverageLog = soundAverageLog; }
	public String getSoundPeakLog() { return soundPeakLog; }
	public void setSoundPeakLog(String soundPeakLog) { this.soundPeakLog = soundPeakLog; }
	public String getTemperatureLog() { return temperatureLog; }
	public void setTemperatureLog(String temperatureLog) { this.temperatureLog = temperatureLog; }
	public String getYear() { return year; }
	public void setYear(String year) { this.year = year; }
	public String getBpmLog() { return bpmLog; }
	public void setBpmLog(String bpmLog) { this.bpmLog = bpmLog; }
}
