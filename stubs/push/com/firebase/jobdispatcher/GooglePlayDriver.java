package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the job dispatcher's Play services driver (the library is not served as a usable
 * jar): it runs a scheduled job at once by starting its service with the job's tag.
 */
public class GooglePlayDriver {
	private final Context context;

	public GooglePlayDriver(Context context) {
		this.context = context;
	}

	void schedule(Job job) {
		context.startService(new Intent(context, job.service).putExtra("tag", job.getTag()));
	}
}
