package com.firebase.jobdispatcher;

/** Stand-in for the job dispatcher's job: the service to run and its tag. */
public class Job implements JobParameters {
	final Class<? extends JobService> service;
	private final String tag;

	Job(Class<? extends JobService> service, String tag) {
		this.service = service;
		this.tag = tag;
	}

	@Override
	public String getTag() {
		return tag;
	}

	public static class Builder {
		private Class<? extends JobService> service;
		private String tag;

		public Builder setService(Class<? extends JobService> service) {
			this.service = service;
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		/**
		 * Never throws; the library's build rejects a missing tag or service.
		 */
		public Job build() {
			return new Job(service, tag);
		}
	}
}
