/*
 * Read-only job posting with name, requirements, responsibilities, wage, education, region,
 * labels, a sort value and a status. Wage and labels are free-form strings, while sort and status
 * are ints whose meanings are not defined in this class.
 */
package com.aldania.app.android.entity;

public class JobDto {
    private String id;
    private String jobName;
    private String jobRequirements;
    private int sort;
    private String labels;
    private String region;
    private String education;
    private String jobWage;
    private int status;
    private String jobResponsibility;

    public String getJobName() {
        return jobName;
    }

    public String getEducation() {
        return education;
    }

    public String getJobRequirements() {
        return jobRequirements;
    }

    public String getJobWage() {
        return jobWage;
    }

    public String getId() {
        return id;
    }

    public int getSort() {
        return sort;
    }

    public String getRegion() {
        return region;
    }

    public String getJobResponsibility() {
        return jobResponsibility;
    }

    public String getLabels() {
        return labels;
    }

    public int getStatus() {
        return status;
    }
}
