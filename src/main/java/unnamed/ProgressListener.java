package unnamed;

/**
 * Something that shows the progress of a longer job, such as the splash window or a progress
 * panel; finish() is called once the job is done.
 */
interface ProgressListener {
	void finish();
}
