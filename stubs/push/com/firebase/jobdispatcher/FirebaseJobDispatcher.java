package com.firebase.jobdispatcher;

/** Stand-in for the job dispatcher (the library is not served as a usable jar). */
public class FirebaseJobDispatcher {
	private final GooglePlayDriver driver;

	public FirebaseJobDispatcher(GooglePlayDriver driver) {
		this.driver = driver;
	}

	public Job.Builder newJobBuilder() {
		return new Job.Builder();
	}

	public int schedule(Job job) {
		driver.schedule(job);
		return 0;
	}
}
