package com.valvadex.hitcc.job.model;

/** One day of the month with jobs (CalendarJobsDataList item): day of month and how many jobs fall on it. */
public class ObjCalendarDayJob {
    private int day;
    public int getDay() { return day; }
    private int jobCount;
    public int getJobCount() { return jobCount; }
}
