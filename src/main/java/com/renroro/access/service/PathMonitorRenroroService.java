/*
 * Watches a set of storage roots and relays each change to PathScanRenroroService over a
 * Messenger. Once permission is granted, onStartCommand starts a FileObserverManager and four
 * MediaStoreObserver instances, each set up on its own thread, and both kinds of observer report
 * to the single eventListener. That listener filters each event, keeps the watched directories and
 * the root list up to date, and sends a Bundle message. A send that fails with RemoteException
 * blocks on lock until scanConnection supplies a new Messenger. Every ten forwarded messages, or
 * three seconds after the last one, a flush message follows.
 */
package com.renroro.access.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import renroro.PermissionHelper;
import renroro.NamedThreadFactory;
import renroro.BaseService;
import renroro.PathEventListener;
import renroro.StoragePaths;
import renroro.FileObserverManager;
import renroro.MediaStoreObserver;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Watches storage paths through FileObserverManager and four MediaStore observers, and forwards
 * each change as a Messenger message to PathScanRenroroService, rebinding whenever that service
 * disconnects.
 */
public final class PathMonitorRenroroService extends BaseService
{
	/**
	 * Created in the constructor, so it runs on the looper of the thread that builds the service.
	 * It runs the delayed rebind, flush and rescan runnables.
	 */
	private final Handler handler;
	private List<MediaStoreObserver> contentObservers;
	/**
	 * Holds the roots from StoragePaths.getMonitorRoots. It is copy-on-write, so handleRemovedPath
	 * and pruneWatchedPaths can remove entries while iterating it. The same list instance is
	 * handed to every MediaStoreObserver.
	 */
	private CopyOnWriteArrayList<String> watchedPaths;
	private FileObserverManager fileObserver;

	/**
	 * Counts messages sent since the last flush message. Reaching 10 in sendWithRetry, or a run of
	 * flushRunnable, resets it to 0.
	 */
	private final AtomicInteger pendingCount = new AtomicInteger(0);

	/**
	 * Set only by onStartCommand, so later start commands return early; watchRoots and onDestroy
	 * clear it.
	 */
	private volatile boolean running = false;
	/**
	 * Null until the first connection; onPathEvent drops every event while it is null.
	 */
	private volatile Messenger remoteMessenger;
	private final Messenger localMessenger;

	private final Object lock = new Object();
	/**
	 * Starts true, so any sender waits until the first onServiceConnected.
	 */
	private volatile boolean waiting = true;

	private final ServiceConnection scanConnection = new ServiceConnection() {
		@Override public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			synchronized (lock) {
				remoteMessenger = new Messenger(iBinder);
				waiting = false;
				lock.notifyAll();
			}
		}
		// Rebinds after 3 seconds on a fresh thread. Setting waiting to true at once makes senders
		// that hit a RemoteException block until the next connection clears it.
		@Override public void onServiceDisconnected(ComponentName componentName) {
			waiting = true;
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					new Thread(new Runnable() {
						@Override public void run() {
							try {
								final Intent intent = new Intent(PathMonitorRenroroService.this, PathScanRenroroService.class);
								bindService(intent, scanConnection, Context.BIND_AUTO_CREATE);
							} catch (Exception e) {
							}
						}
					}).start();
				}
			}, 3000);
		}
	};

	/**
	 * Sends a flush only when messages are outstanding. The count is zeroed before the send, and
	 * any exception is only logged.
	 */
	private final Runnable flushRunnable = new Runnable() {
		@Override public void run() {
			if (pendingCount.get() != 0) {
				final Message message = Message.obtain(null, 140332);
				try {
					pendingCount.set(0);
					if (remoteMessenger != null)
						remoteMessenger.send(message);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Carries EVENT_ID 100 and no PATH, so the scan service receives a null path for it.
	 */
	private final Runnable rescanRunnable = new Runnable() {
		@Override public void run() {
			Bundle bundle = new Bundle();
			bundle.putInt("EVENT_ID", 100);
			Message msg = Message.obtain(null, 140343);
			msg.setData(bundle);
			try {
				if (remoteMessenger != null)
					remoteMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private final PathEventListener eventListener = new PathEventListener() {
		private int pathType = 0;

		// Debounces requests: a burst of calls 5 seconds apart yields one message, 30 seconds
		// after the last call.
		@Override public void onRescanRequested() {
			handler.removeCallbacks(rescanRunnable);
			handler.postDelayed(rescanRunnable, 30000);
		}

		// The file observers' and the MediaStore executor's threads call this in turn: pathType is
		// shared.
		@Override public synchronized void onPathEvent(int onWhat, int event, final String path, int fileType) {
			if (remoteMessenger == null)
				return;
			if (TextUtils.isEmpty(path))
				return;

			// When onWhat is ON_ROOT and watched roots remain, the root containing the path is dropped
			// before the event itself is forwarded.
			if (onWhat == FileObserverManager.ON_ROOT && (!watchedPaths.isEmpty())) {
				handleRemovedPath(path);
			}

			// Stored in a field because handleFileEvent may replace it; this is why the method is
			// synchronized.
			pathType = fileType;
			if (!handleFileEvent(event, path))
				return;

			Bundle bundle = new Bundle();
			bundle.putInt("OPERATE", event);
			bundle.putInt("EVENT_ID", mapEventId(event));
			bundle.putString("PATH", path);
			bundle.putInt("PATH_TYPE", pathType);

			final Message message = Message.obtain(null, 140321);
			message.setData(bundle);
			sendWithRetry(message);
		}

		// A pathType of 0 means unknown. For events other than deletes it is resolved from disk
		// (directory 1, file 2); if the path is neither, the event is dropped by returning false.
		// Delete events keep 0 because the file is gone. A created or moved-in directory is added
		// to the file observer so its contents are watched. For any type other than 1 or 2, a
		// DELETE or MOVED_FROM removes the path from the observer. Example: DELETE with type 0
		// calls removePath, returns true, and is forwarded with PATH_TYPE 0.
		private boolean handleFileEvent(int event, String path) {
			if (pathType == 0) {
				if (!((event == FileObserver.DELETE) || (event == FileObserver.MOVED_FROM) || (event == FileObserver.DELETE_SELF))) {
					final File file = new File(path);
					if (file.isDirectory())
						pathType = 1;
					else if (file.isFile())
						pathType = 2;
					else return false;
				}
			}

			if (pathType == 2) {
			} else if (pathType == 1) {
				if ((event == FileObserver.CREATE) || (event == FileObserver.MOVED_TO)) {
					if (fileObserver != null)
						fileObserver.addPath(path);
				}
			} else {
				if ((event == FileObserver.MOVED_FROM) || (event == FileObserver.DELETE)) {
					if (fileObserver != null)
						fileObserver.removePath(path);
				}
			}

			return true;
		}

		// Collapses file events into ids: ATTRIB and CLOSE_WRITE give 2, CREATE and MOVED_TO give
		// 1, DELETE and MOVED_FROM give 3. Anything else, such as DELETE_SELF, gives 0.
		private int mapEventId(int event) {
			int eventId;
			switch (event) {
				case FileObserver.ATTRIB:
				case FileObserver.CLOSE_WRITE:
					eventId = 2;
					break;
				case FileObserver.CREATE:
				case FileObserver.MOVED_TO:
					eventId = 1;
					break;
				case FileObserver.DELETE:
				case FileObserver.MOVED_FROM:
					eventId = 3;
					break;
				default:
					eventId = 0;
					break;
			}
			return eventId;
		}

		private void handleRemovedPath(final String path) {
			// 移除事件路径所属的监听路径，并通知扫描服务
			for (final String watchedPath : watchedPaths) {
				if (!path.startsWith(watchedPath))
					continue;
				watchedPaths.remove(watchedPath);
				final Bundle bundle = new Bundle();
				bundle.putInt("EVENT_ID", 99);
				bundle.putString("PATH", watchedPath);
				final Message message = Message.obtain(null, 140343);
				message.setData(bundle);
				sendWithRetry(message);
				break;
			}

			// With no roots left, every MediaStore observer is unregistered, so only file
			// observers keep reporting.
			if (watchedPaths.isEmpty()) {
				for (MediaStoreObserver contentObserver : contentObservers)
					getContentResolver().unregisterContentObserver(contentObserver);
			}
		}

		// The count goes up before sending. On RemoteException the calling thread waits for
		// reconnection and resends the same message; any other exception is logged and the message
		// is abandoned. Since onPathEvent is synchronized, other events wait too. Example: the
		// tenth message triggers an immediate flush and resets the count to 0, so no delayed flush
		// is scheduled; after the third, a flush is rescheduled 3 seconds out.
		private void sendWithRetry(Message message) {
			pendingCount.incrementAndGet();
			// 发送失败时等待服务重新连接后重试
			while (true) {
				try {
					remoteMessenger.send(message);
					if (pendingCount.get() >= 10) {
						final Message flushMessage = Message.obtain(null, 140332);
						remoteMessenger.send(flushMessage);
						pendingCount.set(0);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					waitForService();
					continue;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

			if (pendingCount.get() != 0) {
				handler.removeCallbacks(flushRunnable);
				handler.postDelayed(flushRunnable, 3000);
			}
		}
	};

	/**
	 * Drops roots that no longer exist. In each existing root, the ".rscheck.tmp" marker is
	 * created if absent and deleted if present, so successive calls alternate.
	 */
	private void pruneWatchedPaths() {
		if (watchedPaths == null)
			return;

		for (final String path : watchedPaths) {
			if (new File(path).exists()) {
				final File file = new File(path, ".rscheck.tmp");
				if (file.exists())
					file.delete();
				else {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else
				watchedPaths.remove(path);
		}
	}

	/**
	 * All four observers share one executor, the handler, watchedPaths and eventListener. They
	 * cover images, video, audio and the general external files table. Registration happens later,
	 * on the thread started by onStartCommand.
	 */
	private void createContentObservers() {
		final String threadName = "MediaStoreMonitorThread";

		final ScheduledThreadPoolExecutor contentObserverThreadPool = new ScheduledThreadPoolExecutor(0, new NamedThreadFactory(threadName));
		contentObserverThreadPool.setMaximumPoolSize(1);
		contentObserverThreadPool.setKeepAliveTime(60, TimeUnit.SECONDS);

		contentObservers = new CopyOnWriteArrayList<>();
		MediaStoreObserver contentObserver;
		Uri contentUri;

		contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		contentObserver = new MediaStoreObserver(this, contentObserverThreadPool, handler, contentUri, watchedPaths, eventListener);
		contentObservers.add(contentObserver);

		contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		contentObserver = new MediaStoreObserver(this, contentObserverThreadPool, handler, contentUri, watchedPaths, eventListener);
		contentObservers.add(contentObserver);

		contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		contentObserver = new MediaStoreObserver(this, contentObserverThreadPool, handler, contentUri, watchedPaths, eventListener);
		contentObservers.add(contentObserver);

		contentUri = MediaStore.Files.getContentUri("external");
		contentObserver = new MediaStoreObserver(this, contentObserverThreadPool, handler, contentUri, watchedPaths, eventListener);
		contentObservers.add(contentObserver);
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, PathMonitorRenroroService.class);
		context.startService(intent);
	}

	/**
	 * Returns at once if waiting is already false. Otherwise it blocks until onServiceConnected
	 * clears it; interrupts are logged and the wait goes on.
	 */
	private void waitForService() {
		synchronized (lock) {
			while (waiting) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The binder wraps a Handler without a handleMessage override, so messages sent to it have no
	 * effect.
	 */
	@Override public IBinder onBind(Intent intent) {
		return localMessenger.getBinder();
	}

	public PathMonitorRenroroService() {
		handler = new Handler();
		// Both handlers attach to the constructing thread's looper.
		localMessenger = new Messenger(new android.os.Handler());
	}

	@Override public void onCreate() {
		super.onCreate();
		// Without permission, watchedPaths stays null and no binding is made until onStartCommand
		// finds access there.
		if (PermissionHelper.isGranted(this))
			watchRoots();
	}

	/**
	 * Called from onCreate, or from onStartCommand if onCreate lacked permission. bindService runs
	 * on a new thread, and its result arrives through scanConnection.
	 */
	private void watchRoots() {
		running = false;

		watchedPaths = new CopyOnWriteArrayList<>(StoragePaths.getMonitorRoots());
		new Thread(new Runnable() {
			@Override public void run() {
				try {
					final Intent intent = new Intent(PathMonitorRenroroService.this, PathScanRenroroService.class);
					bindService(intent, scanConnection, Context.BIND_AUTO_CREATE);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@Override public void onDestroy() {
		super.onDestroy();

		running = false;
		try {
			if (fileObserver != null)
				fileObserver.stopAll();

			if (contentObservers != null) {
				for (MediaStoreObserver contentObserver : contentObservers)
					getContentResolver().unregisterContentObserver(contentObserver);
			}

			// Last: it throws when no binding was made.
			unbindService(scanConnection);
		} catch (Exception e) {}
	}

	/**
	 * Without permission, START_NOT_STICKY returns so the system does not restart the service.
	 * fileObserver is assigned before its thread starts, so events can reach addPath and
	 * removePath. That thread adds every scan root and then prunes the roots that no longer exist.
	 */
	@Override public int onStartCommand(Intent intent, int flags, int startId) {
		if (running)
			return START_STICKY;

		if (!PermissionHelper.isGranted(this))
			return START_NOT_STICKY;
		if (watchedPaths == null)
			watchRoots();
		running = true;
		if (fileObserver == null) {
			fileObserver = new FileObserverManager(eventListener);
			final Thread fileObserverThread = new Thread(new Runnable() {
				@Override public void run() {
					List<String> scanPaths = StoragePaths.getScanRoots();
					String[] fileObserverOnTimeAdded = new String[scanPaths.size()];
					int index = 0;
					for (String path : scanPaths)
						fileObserverOnTimeAdded[index++] = path;
					for (String path : fileObserverOnTimeAdded)
						fileObserver.addPath(path);
					pruneWatchedPaths();
				}
			});
			fileObserverThread.setPriority(Thread.MAX_PRIORITY);
			fileObserverThread.start();
		}
		if (contentObservers == null) {
			// Built on the calling thread so that contentObservers is non-null before the
			// registering thread iterates it. Registration uses notifyForDescendants so changes
			// below each URI are reported.
			createContentObservers();
			final Thread contentObserversThread = new Thread(new Runnable() {
				@Override public void run() {
					MediaStoreObserver.prepare(PathMonitorRenroroService.this);
					for (MediaStoreObserver contentObserver : contentObservers)
						getContentResolver().registerContentObserver(contentObserver.getObservedUri(), true, contentObserver);
				}
			});
			contentObserversThread.setPriority(Thread.MAX_PRIORITY);
			contentObserversThread.start();
		}
		return START_STICKY;
	}
}
