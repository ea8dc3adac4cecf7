/*
 * Static entry point to a native (Go) library for upload and download tasks. It holds library-wide
 * settings, factory and lookup functions for uploaders, downloaders and managers, and the status
 * and file-type codes those objects use. Loading the class runs its static block once, which
 * prepares Seq and then the native side; the other classes in the package call touch() to force
 * that step before their own native calls. The private proxy classes let Go-side objects stand in
 * for the Java callback interfaces, each keyed by a Go reference number that Seq tracks.
 */
package cyvadex;

import go.Seq;

public abstract class Cyvadex {
    /**
     * The private constructor, together with abstract, keeps the class from being instantiated, so
     * it is used only through static members.
     */
    private Cyvadex() {
    }

    static {
        // Seq.touch() comes first so that Seq's own static setup is done before the native _init
        // call below.
        Seq.touch();
        _init();
    }

    /**
     * Empty on purpose: calling it forces this class's static block to run, which is why the other
     * classes in the package call it from their static blocks.
     */
    public static void touch() {}

    private static native void _init();

    /** 数据库文件存储位置 */
    public static native void setDbPath(String v);

    /** 域名 */
    public static native String getHost();

    /**
     * Each getter and setter pair here reads or writes one library-wide value held on the native
     * side; no Java field keeps a copy.
     */
    public static native void setHost(String v);

    /** 可配置的缓存大小 */
    public static native long getCacheSize();

    public static native void setCacheSize(long v);

    /** 图片默认加载本地路径 */
    public static native long getPhotoPathNum();

    public static native void setPhotoPathNum(long v);

    /** 视频默认加载本地路径 */
    public static native long getVideoPathNum();

    public static native void setVideoPathNum(long v);

    /** 音频默认加载本地路径 */
    public static native long getAudioPathNum();

    public static native void setAudioPathNum(long v);

    /** 文档默认加载本地路径 */
    public static native long getDocPathNum();

    public static native void setDocPathNum(long v);

    /** 切片文件上传大小 */
    public static native long getChunkSize();

    public static native void setChunkSize(long v);

    /** 切片文件下载大小 */
    public static native long getChunkDownloadSize();

    public static native void setChunkDownloadSize(long v);

    /**
     * Java view of a Go-side UploadCallback whose two methods are native, so calls go back into
     * Go. Its name differs from proxyUploadCallBack only in the case of one letter, and the two
     * implement different interfaces.
     */
    private static final class proxyUploadCallback implements Seq.Proxy, UploadCallback {
		private final int refnum;
		
		/**
		 * Adds one Go-side reference for refnum, tied to this proxy, and returns the number so it
		 * can be passed across to Go.
		 */
		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		proxyUploadCallback(int refnum) {
			this.refnum = refnum;
			// Registers this proxy with Seq under refnum, tying the Go object to this Java object.
			Seq.trackGoRef(refnum, this);
		}

		@Override public native void sendFinishBackupTaskFileInfo(String fileUploadJSON);
		@Override public native void sendFailResult(String identification);
	}
	/**
	 * This static property pair stores one UploadCallback on the native side rather than in a Java
	 * field.
	 */
	public static native UploadCallback getUploadBackupCallback();
	public static native void setUploadBackupCallback(UploadCallback v);

	/**
	 * Declared to throw Exception, as newFileDownloader and newFileUploader are, so callers must
	 * handle a failure reported from the native side; the lookup functions further down declare no
	 * exception.
	 */
	public static native DirDownloader newDirDownloader(String host, String dbName, String headerStr, String path, String dirName, String tmpName, long areaId, long spaceId) throws Exception;
	
	public static native String deletePathLastStr(String path);
	
	public static native String getLastStrByPath(String path);
	
	public static native String getNewDirName(String dbName, String headerStr);
	
	public static native String getFileName(String dbName, String headerStr);
	
	public static native String getIdentifications(String dbName, String headerStr);
	
	public static native FileDownloader newFileDownloader(String host, String dbName, String headerStr, String path, String fileName, long areaId, long spaceId, long taskId) throws Exception;
		
	public static native FileUploader newFileUploader(String host, String dbPath, String headerStr, String uploadSign, String uploadPath, String path, long areaId, long spaceId, long uploadId, String threadInfo, long size) throws Exception;
	
	private static final class proxyCallback implements Seq.Proxy, Callback {
		private final int refnum;
		
		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		proxyCallback(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		@Override public native void sendResult(String jsonStr);
	}
	
	/**
	 * Unlike the three constructors above, this factory declares no exception.
	 */
	public static native DownloadManager newDownloadManager(String host, String dbPath, String headerStr);

	/** 离线任务上传 */
	public static native String getUploadList(String dbPath, long userId, long spaceId);

	/** 备份任务上传 */
	public static native String getUploadBackupList(String dbPath, long userId, long spaceId);

	/** 备份任务上传成功的文件 */
	public static native String getUploadBackupOnSuccessList(String dbPath, long userId, long spaceId);

	/** 上传的资源 */
	public static native ResourcesResp getDirFiles(String dbPath, String headerStr);

	/** 获取指定Id的上传任务 */
	public static native FileUploader getUploaderById(long uploadId, String dbPath, String headerStr);

	/** 上传中的文件数量 */
	public static native String getOnGoingTaskNum(String dbPath, long userId, long spaceId);

	/** 上传执行队列调度 host: 域名 dbPath: 数据库地址 headerStr: 请求头 taskLimit: 同时并发上传数量. */
	public static native UploadManager newUploadManager(String host, String dbPath, String headerStr, long taskLimit);

	/**
	 * Java view of a Go-side UploadCallBack (capital B), with start, finish and result methods; it
	 * is a different type from proxyUploadCallback.
	 */
	private static final class proxyUploadCallBack implements Seq.Proxy, UploadCallBack {
		private final int refnum;
		
		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		proxyUploadCallBack(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		@Override public native void onFinish(String uploadJSON);
		@Override public native void onStart(String uploadJSON);
		@Override public native void sendUploadResult(String uploadJSON);
	}

	/**
	 * Go-side DownloadCallBack seen through Java; sendDownloadResult takes a path, while the other
	 * two methods take a JSON parameter string.
	 */
	private static final class proxyDownloadCallBack implements Seq.Proxy, DownloadCallBack {
		private final int refnum;
		
		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		proxyDownloadCallBack(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		@Override public native void onFinish(String paramsJSON);
		@Override public native void onStart(String paramsJSON);
		@Override public native void sendDownloadResult(String path);
	}
	/**
	 * Takes an existing DownloadManager, such as one from newDownloadManager, rather than building
	 * one.
	 */
	public static native void createDownloadTask(long taskId, DownloadManager downloadManager, String paramsJSON, String headerStr);

	/**
	 * Lets a Go-side Worker be used from Java; FileUploader implements the same five lifecycle
	 * methods itself.
	 */
	private static final class proxyWorker implements Seq.Proxy, Worker {
		private final int refnum;
		
		@Override public final int incRefnum() {
			Seq.incGoRef(refnum, this);
			return refnum;
		}

		proxyWorker(int refnum) {
			this.refnum = refnum;
			Seq.trackGoRef(refnum, this);
		}

		@Override public native void onDelete();
		@Override public native void onFail();
		@Override public native void onFinish();
		@Override public native void onPause();
		@Override public native void onQuit();
	}
	
	public static native void quitTask(DownloadManager downloadManager, long taskId, String headerStr);

	/** 清除下载完成的数据 */
	public static native void delAllDownloadFinishRecode(long areaId, long spaceId, String headerStr);

	/** 清除上传完成的数据 */
	public static native void delAllUploadFinishRecode(long userId, long spaceId, String dbPath, long fileType);

	/** 获取云盘离线和备份数据总数 */
	public static native String getDownloadUploadAllGoingTaskNum(long spaceId, long areaId, String headerStr);

	/** 获取指定Id的下载任务 */
	public static native FileDownloader getFileDownloaderById(long taskId, String dbPath, String headerStr);

	/** 获取指定Id的下载任务 */
	public static native DirDownloader getDirDownloaderById(long taskId, String dbPath, String headerStr);

	/** 获取下载队列 */
	public static native String getDownloadList(String dbPath, String headerStr, long userId, long spaceId, long fileType);
	
	/**
	 * Task status codes are Waiting 0, OnGoing 1, Stop 2, Finish 3, Fail 4 and Generating 5,
	 * though Waiting is declared out of numeric order.
	 */
	public static final long OnGoing = 1L;
	
	public static final long Stop = 2L;
	
	public static final long Finish = 3L;
	
	public static final long Fail = 4L;

	public static final long Waiting = 0L;
	
	public static final long Generating = 5L;
	
	  /** 是否是备份数据 */
    public static final long IsBackup = 1L;

    /**
     * File-type codes are photo 1, video 2, doc 3 and audio 4. DocFileType and AudioFileTYpe are
     * declared out of numeric order, and the latter's spelling must be kept when referring to it.
     */
    public static final long PhotoFileType = 1L;

    public static final long VideoFileType = 2L;

    public static final long AudioFileTYpe = 4L;

    public static final long DocFileType = 3L;
}
