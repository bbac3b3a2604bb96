/*
 * Shared between a caller and downloadFile to stop a download midway and to choose whether the
 * partial temp file is then deleted.
 */
package cn.fendelia.mobile.test.business.api;

public class Flag {
	/**
	 * Volatile so that a cancel set from another thread is seen by the download loop.
	 */
	private volatile boolean isCanceled = false;
	private boolean removeFile = false;

	public Flag(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}
	
	public boolean isCanceled() {
		return isCanceled;
	}

	public void setIsCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public boolean isRemoveFile() {
		return removeFile;
	}

	public void setRemoveFile(boolean removeFile) {
		this.removeFile = removeFile;
	}
}
