package com.dallatia.rxcam.service.firebaseservice;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * The follow-up job MyFirebaseMessagingService schedules for each data message; it has no
 * further work, so it ends at once.
 */
public class MyJobService extends JobService {
	private static final String TAG = "MyJobService";

	@Override
	public boolean onStartJob(JobParameters job) {
		Log.d(TAG, "Performing job " + job.getTag());
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters job) {
		return false;
	}
}
