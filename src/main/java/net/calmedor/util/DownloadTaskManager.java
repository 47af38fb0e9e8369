/*
 * Queues picture-list, single-picture and ringtone downloads on a shared worker pool and passes
 * their results on to a screen's Handler. getInstance returns the one instance and swaps in the
 * caller's handler and page size, and init builds the pool. The add methods wrap each download in
 * a Runnable, keep it in a PhotoSetHolder inside tasks, and call getPhotoSetTask, which submits
 * waiting holders while the pool has room. Each download utility is given the handler field, which
 * matches a message's arg1 to a holder key, sends a rebuilt message to mainHandler, removes the
 * holder and submits more work.
 */
package net.calmedor.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calmedor.dao.RingDao;
import net.calmedor.vo.DownloadListItem;
import net.calmedor.vo.Pictures;
import net.calmedor.vo.Ringinfo;

public class DownloadTaskManager {
	public static final String ARTICLEQUEUE_IMAGE = "Image";
	// handle消息类型
	public final static int PhotoSet_MSG_WHAT = 0;
	public final static int PhotoSetInfo_MSG_WHAT = 1;
	public final static int Photo_MSG_WHAT = 2;
	public final static int Ring_MSG_WHAT = 3;

	/**
	 * Sent by a task when lock is set and the item's billstatus is 1; the handler passes arg1 and
	 * arg2 on to mainHandler unchanged.
	 */
	public static final int HANDLER_MSG_LOCK = -3;// 无权限打开handler消息类型
	private Handler mainHandler;
	public Activity context;
	private int pageCount;
	private static DownloadTaskManager mQueueManage = null;// 单例

	private BaseExecutor baseExecutor = new BaseExecutor("ArticleContentQueue");
	/**
	 * Holders not yet finished. getPhotoSetTask and the handler lock on this list while scanning
	 * it, and a holder leaves it when a completion message with its key arrives.
	 */
	private List<PhotoSetHolder> tasks = new ArrayList<PhotoSetHolder>();

	/**
	 * 取得单例，并更新主线程Handler、上下文和每页数量
	 */
	public static DownloadTaskManager getInstance(Handler mainHandler, Activity context, int pageCount) {
		if (mQueueManage == null) {
			mQueueManage = new DownloadTaskManager();
		}
		// Every call overwrites these on the shared instance, so forwarded messages go to the
		// handler passed most recently.
		mQueueManage.mainHandler = mainHandler;
		mQueueManage.context = context;
		mQueueManage.pageCount = pageCount;
		return mQueueManage;
	}

	/**
	 * 创建图片下载线程池
	 */
	public void init() {

		if (mQueueManage != null) {
			mQueueManage.baseExecutor.buildExecutor(ARTICLEQUEUE_IMAGE, 2, 14, 1, 2);
		}

	}

	/**
	 * Splits listInfo into blocks of pageCount: indexes below pageCount belong to page, the next
	 * block belongs to page + 1 when hadMiddlePage is set, and all later indexes belong to page -
	 * 1. Only idle items get a holder. With lock set, billstatus -1 or 0 downloads, 1 reports
	 * HANDLER_MSG_LOCK and any other value does nothing. Clearing tasks first drops holders left
	 * from earlier calls.
	 */
	public void addPhotoSetTask(List<DownloadListItem> listInfo, int page, boolean lock, boolean hadMiddlePage) {

		tasks.clear();
		final int size = listInfo.size();
		int j = -1;
		int s = -1;
		for (int i = 0; i < size; i++) {
			final DownloadListItem item = listInfo.get(i);
			if (hadMiddlePage && i >= pageCount && i < pageCount * 2) {
				// j counts every item of the middle block, idle or not, so it is the item's offset
				// within that block.
				j++;
				if (item.isIDEL()) {
					Runnable runnable = new Runnable() {

						@Override
						public void run() {

							if (lock) {
								int billstatus = item.getBillstatus();

								switch (billstatus) {
								case -1:
								case 0:
									new HttpDownLoadUtil(handler, mQueueManage).downFiletoSDCard(item.getUrl(),
											item.getPath(), item.getFileName(), item.getID(), 0);
									break;
								case 1:
									// 提示用户需要付费再查看
									Message message = new Message();
									message.what = HANDLER_MSG_LOCK;
									message.arg1 = item.getResID();
									message.arg2 = page + 1;
									handler.sendMessage(message);
									break;
								default:
									// 不展示
									break;
								}
							} else {
								new HttpDownLoadUtil(handler, mQueueManage).downFiletoSDCard(item.getUrl(), item.getPath(),
										item.getFileName(), item.getID(), 0);
							}
						}
					};
					PhotoSetHolder holder;
					// The slot is block times pageCount plus offset. Since p % 3 equals p for p
					// from 0 to 2, both arms use block (page + 1) % 3 for non-negative pages. With
					// pageCount 10, page 4 and i 12, j is 2 and onListID is (5 % 3) * 10 + 2 = 22.
					if (page + 1 <= 2) {
						holder = new PhotoSetHolder(runnable, 0, item, page + 1, (page + 1) * pageCount + j);
					} else {
						holder = new PhotoSetHolder(runnable, 0, item, page + 1, ((page + 1) % 3) * pageCount + j);
					}

					tasks.add(holder);

					getPhotoSetTask();
				}
			} else if (i < pageCount * 2 && (hadMiddlePage || i < pageCount)) {
				// Only indexes below pageCount get here: with hadMiddlePage the middle block took
				// the first branch, and without it the outer test already needs i < pageCount.
				if (i < pageCount && item.isIDEL()) {
					Runnable runnable = new Runnable() {

						@Override
						public void run() {

							if (lock) {
								int billstatus = item.getBillstatus();

								switch (billstatus) {
								case -1:
								case 0:
									new HttpDownLoadUtil(handler, mQueueManage).downFiletoSDCard(item.getUrl(),
											item.getPath(), item.getFileName(), item.getID(), 0);
									break;
								case 1:
									// 提示用户需要付费再查看
									Message message = new Message();
									message.what = HANDLER_MSG_LOCK;
									message.arg1 = item.getResID();
									message.arg2 = page;
									handler.sendMessage(message);
									break;
								default:
									// 不展示
									break;
								}
							} else {
								new HttpDownLoadUtil(handler, mQueueManage).downFiletoSDCard(item.getUrl(), item.getPath(),
										item.getFileName(), item.getID(), 0);
							}
						}
					};
					PhotoSetHolder holder;
					if (page <= 2) {
						// The index itself is the offset here: pageCount 10, page 1 and i 3 give
						// slot 1 * 10 + 3 = 13.
						holder = new PhotoSetHolder(runnable, 0, item, page, page * pageCount + i);
					} else {
						holder = new PhotoSetHolder(runnable, 0, item, page, (page % 3) * pageCount + i);
					}

					tasks.add(holder);
					getPhotoSetTask();
				}
			} else {
				// s is the offset within the trailing range; with pageCount 10 and no middle page,
				// index 10 gets s = 0 under page - 1.
				s++;
				if (item.isIDEL()) {
					Runnable runnable = new Runnable() {

						@Override
						public void run() {

							if (lock) {
								int billstatus = item.getBillstatus();

								switch (billstatus) {
								case -1:
								case 0:
									new HttpDownLoadUtil(handler, mQueueManage).downFiletoSDCard(item.getUrl(),
											item.getPath(), item.getFileName(), item.getID(), 0);
									break;
								case 1:
									// 提示用户需要付费再查看
									Message message = new Message();
									message.what = HANDLER_MSG_LOCK;
									message.arg1 = item.getResID();
									message.arg2 = page - 1;
									handler.sendMessage(message);
									break;
								default:
									// 不展示
									break;
								}
							} else {
								new HttpDownLoadUtil(handler, mQueueManage).downFiletoSDCard(item.getUrl(), item.getPath(),
										item.getFileName(), item.getID(), 0);
							}
						}
					};
					PhotoSetHolder holder;
					if (page - 1 <= 2) {
						holder = new PhotoSetHolder(runnable, 0, item, page - 1, (page - 1) * pageCount + s);
					} else {
						holder = new PhotoSetHolder(runnable, 0, item, page - 1, ((page - 1) % 3) * pageCount + s);
					}

					tasks.add(holder);

					getPhotoSetTask();
				}
			}
		}
	}

	/**
	 * Queues one picture keyed by its picid and tagged with page, after dropping every holder
	 * still in tasks. Its lock message sets only arg2, so arg1 arrives as 0.
	 */
	public void addPhotoTask(final Pictures picture, final int page, final boolean lock) {
		tasks.clear();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {

				String url = picture.getPicurl();
				// The name runs from the last '/' to the last '.', keeping the slash:
				// ".../a/b.jpg" gives "/b", stored as "/b.dat". With no '.' after the last '/',
				// the name runs to the end of the URL.
				int dot = url.lastIndexOf(".");
				String name = url.substring(url.lastIndexOf("/"), dot > url.lastIndexOf("/") ? dot : url.length());
				if (lock) {
					int billstatus = picture.getBillstatus();

					switch (billstatus) {
					case -1:
					case 0:
						new HttpDownLoadUtil(handler, mQueueManage).downFiletoSDCard(picture.getPicurl(),
								Def.PHOTO_PICTURE_CACHE, name + ".dat", picture.getPicid(), 2);
						break;
					case 1:
						// 提示用户需要付费再查看
						Message message = new Message();
						message.what = HANDLER_MSG_LOCK;
						message.arg2 = page;
						handler.sendMessage(message);
						break;
					default:
						// 不展示
						break;
					}
				} else {
					new HttpDownLoadUtil(handler, mQueueManage).downFiletoSDCard(picture.getPicurl(), Def.PHOTO_PICTURE_CACHE,
							name + ".dat", picture.getPicid(), 2);
				}
			}
		};
		PhotoSetHolder holder = new PhotoSetHolder(runnable, 0, page, picture.getPicid());

		tasks.add(holder);
		getPhotoSetTask();
	}

	/**
	 * Unlike the photo methods, this keeps earlier holders in tasks. The holder stores the ring
	 * name and itemList so the Ring_MSG_WHAT completion can hand them back to mainHandler.
	 */
	public void addTask(final Ringinfo ring, int page, int itemList) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				new HttpDownLoadUtil(handler, mQueueManage).downFiletoSDCard(ring.getRingurl(), Def.SDCARD_ROOT_PATH
						.getAbsolutePath() + "/Android/data/cn.kongclub.activity/Notifications", ring.getRingname()
						+ ".mp3", ring.getRingid(), Ring_MSG_WHAT);
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("ringid", ring.getRingid());
				// The download count is posted after downFiletoSDCard returns, on the same worker
				// thread; its exceptions are only logged, so the runnable still ends normally.
				try {
					RingDao.setRingDownLoadCount(param);
				} catch (Exception e) {
					LogUtil.e("e:", e + "");
				}
			}
		};
		PhotoSetHolder holder = new PhotoSetHolder(runnable, 0, page, ring.getRingid(), ring.getRingname(), itemList);
		tasks.add(holder);
		getPhotoSetTask();
	}

	/**
	 * One queued download. status is 0 while waiting, 1 once given to the pool and 2 just before
	 * the handler removes it; key is matched against arg1 of completion messages. item and
	 * onListID are set only by the list-item constructor, and name and itemlist only by the
	 * ringtone one.
	 */
	public class PhotoSetHolder {
		private Runnable runnable;
		private int status = 0;
		private int page;
		private int key;
		private DownloadListItem item;
		private int onListID;
		private String name;
		private int itemlist;

		public PhotoSetHolder(Runnable runnable, int status, int page, int key) {
			this.key = key;
			this.page = page;
			this.status = status;
			this.runnable = runnable;
		}

		public PhotoSetHolder(Runnable runnable, int status, int page, int key, String name, int itemlist) {
			this.key = key;
			this.page = page;
			this.status = status;
			this.runnable = runnable;
			this.name = name;
			this.itemlist = itemlist;
		}

		public PhotoSetHolder(Runnable runnable, int status, DownloadListItem item, int page, int onListID) {
			this.runnable = runnable;
			this.status = status;
			this.item = item;
			this.key = item.getID();
			this.page = page;
			this.onListID = onListID;
		}

		public Runnable getRunnable() {
			return runnable;
		}

		public void setRunnable(Runnable runnable) {
			this.runnable = runnable;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getKey() {
			return key;
		}

		public void setKey(int key) {
			this.key = key;
		}

		public DownloadListItem getItem() {
			return item;
		}

		public void setItem(DownloadListItem item) {
			this.item = item;
		}

		public int getPage() {
			return page;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public int getOnListID() {
			return onListID;
		}

		public void setOnListID(int onListID) {
			this.onListID = onListID;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the itemList
		 */
		public int getItemlist() {
			return itemlist;
		}

	}

	/**
	 * Scans from the last holder to the first, so newer waiting holders are submitted first. It
	 * returns as soon as the pool reports full, leaving the rest at status 0 for a later call;
	 * holders past status 0 are skipped, so none is submitted twice.
	 */
	public void getPhotoSetTask() {
		synchronized (tasks) {

			for (int i = tasks.size() - 1; i >= 0; i--) {
				PhotoSetHolder holder = tasks.get(i);
				int statu = holder.getStatus();
				if (statu == 0) {
					if (baseExecutor.getExecutorIsFull()) {
						return;
					}
					baseExecutor.addTask(holder.getRunnable());
					holder.setStatus(1);

				}

			}

		}
	}

	/**
	 * Built with only a Callback, so it runs on the Looper of the thread that creates the
	 * singleton, which must have one. Each branch builds a new Message because the one being
	 * handled is still in use, sends it to mainHandler, then calls getPhotoSetTask to fill the
	 * pool again.
	 */
	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case HANDLER_MSG_LOCK: {
				Message message = new Message();
				message.arg1 = msg.arg1;
				message.arg2 = msg.arg2;
				message.what = msg.what;
				mQueueManage.mainHandler.sendMessage(message);
				mQueueManage.getPhotoSetTask();

				break;
			}
			case PhotoSet_MSG_WHAT:
				if (msg.what == PhotoSet_MSG_WHAT)
					synchronized (tasks) {

						for (int i = 0; i < tasks.size(); i++) {
							PhotoSetHolder holder = tasks.get(i);
							int key = holder.getKey();
							// 是否是需要刷屏的项的Handler信息
							if (key == msg.arg1) {
								Message message = new Message();

								// obj carries the list slot, arg1 the item id, arg2 the page group
								// and what the item's resID, and the data is the download
								// message's bundle.
								message.obj = holder.getOnListID();
								message.arg1 = holder.getKey();
								message.arg2 = holder.getPage();
								message.what = holder.getItem().getResID();
								Bundle bundle = msg.getData();
								message.setData(bundle);

								mQueueManage.mainHandler.sendMessage(message);
								holder.setStatus(2);
								tasks.remove(i);
							}
						}
					}
				mQueueManage.getPhotoSetTask();

				break;
			case Photo_MSG_WHAT:
				synchronized (tasks) {

					for (int i = 0; i < tasks.size(); i++) {
						PhotoSetHolder holder = tasks.get(i);
						int key = holder.getKey();
						// 是否是需要刷屏的项的Handler信息
						if (key == msg.arg1) {
							Message message = new Message();

							message.arg1 = holder.getKey();
							message.arg2 = holder.getPage();
							// Single-picture results always reach mainHandler with what -2, arg1
							// the picid and arg2 the page.
							message.what = -2;
							Bundle bundle = msg.getData();
							message.setData(bundle);
							mQueueManage.mainHandler.sendMessage(message);
							holder.setStatus(2);
							tasks.remove(i);
						}
					}

				}
				mQueueManage.getPhotoSetTask();
				break;
			case Ring_MSG_WHAT:
				synchronized (tasks) {

					for (int i = 0; i < tasks.size(); i++) {
						PhotoSetHolder holder = tasks.get(i);
						int key = holder.getKey();
						// 是否是需要刷屏的项的Handler信息
						if (key == msg.arg1) {
							Message mssg = new Message();
							// A new Bundle carries the itemList given to addTask, obj holds the
							// ring name, and what stays Ring_MSG_WHAT.
							Bundle bundle = new Bundle();
							mssg.arg1 = msg.arg1;
							mssg.arg2 = holder.getPage();
							mssg.obj = holder.getName();
							mssg.what = msg.what;
							bundle.putInt("itemList", holder.getItemlist());
							mssg.setData(bundle);
							mQueueManage.mainHandler.sendMessage(mssg);
							holder.setStatus(2);
							tasks.remove(i);
						}
					}

				}
				mQueueManage.getPhotoSetTask();
				break;

			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback too.
			return false;
		}
	});

	public void removeQueue() {
		// Only the executor is shut down; the singleton and its tasks list are left as they are.
		baseExecutor.executor.shutdown();
	}

}
