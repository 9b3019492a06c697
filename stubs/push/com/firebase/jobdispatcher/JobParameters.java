package com.firebase.jobdispatcher;

/** Stand-in for the job dispatcher's job description (the library is not served as a usable jar). */
public interface JobParameters {
	String getTag();
}
