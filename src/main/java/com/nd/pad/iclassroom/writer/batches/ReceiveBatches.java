/*
 * Collects students' answers for one exam in batches. start() loads the users into the waiting
 * list of BatchesData. assemblingQueue() asks at most MAX_RECEIVE students at a time to submit,
 * and writerAnswerCallback() moves each answered student to the success list and refills the
 * batch. A TimeOutTask thread polls every 300 ms and moves stale requests to a time-out list,
 * which retray() feeds back into the waiting list for up to three rounds. A green channel sends
 * one refresh request at a time. mLock guards the waiting, receiving, time-out and success lists,
 * and the green-channel list is guarded by its own monitor.
 */
package com.nd.pad.iclassroom.writer.batches;

import com.nd.pad.iclassroom.utils.LogUtils;
import com.nd.pad.iclassroom.writer.MessageSender;
import com.nd.pad.iclassroom.writer.WriterPresenter;

import java.util.ArrayList;
import java.util.List;

public class ReceiveBatches
{
	private static final String TAG = "ReceiveBatches";
	/**
	 * 同时收取答案数量
	 */
	private static final int MAX_RECEIVE = 5;
	/**
	 * Milliseconds a request may stay unanswered; TimeOutTask applies it both to the receiving
	 * list and to the head of the green-channel list.
	 */
	private static final long TIME_OUT = 2 * 1000;
	/**
	 * Cleared by stop(), by assemblingQueue() once every list is drained, and by retray() past its
	 * limit; assemblingQueue() and doGreenChannel() do nothing while it is false.
	 */
	private boolean running;
	private long startTime;
	private BatchesData mData;
	/**
	 * Monitor for the waiting, receiving, time-out and success lists; the green-channel list is
	 * guarded by synchronizing on the list itself.
	 */
	private Object mLock = new Object();
	/**
	 * Retry rounds done since start(); retray() refuses a fourth round and ends the run instead.
	 */
	private int retrayCount = 0;
	/**
	 * True while the green-channel head has been sent and not yet answered or timed out, so only
	 * one green request is outstanding at a time.
	 */
	private boolean isGreenChannelRunning;
	private TimeOutTask timeOutCheckingTask;
	WriterPresenter presenter;
	String examId;
	
	public ReceiveBatches(String examId)
	{
		this.examId = examId;
		mData = new BatchesData();
	}
	
	public boolean isRunning()
	{
		return running;
	}
	
	public void stop()
	{
		// Callbacks still update the lists afterwards, but no new batch or green request is sent
		// while this is false.
		running = false;
		if(timeOutCheckingTask != null)
		{
			timeOutCheckingTask.exit();
			timeOutCheckingTask = null;
		}
	}

	public boolean start(WriterPresenter presenter, List<String> users)
	{
		// Returns false without changing anything when a run is active or users is null or empty;
		// otherwise sends the first batch, starts a fresh timer thread and returns true.
		if(running)
		{
			LogUtils.d(TAG + " is running.", true);
			return false;
		}
		else
		{
			if(users == null || users.size() <= 0)
			{
				LogUtils.d("User is empty.", true);
				return false;
			}
			
			this.presenter = presenter;
			LogUtils.d("ReceiveBatches start.", true);
			retrayCount = 0;
			mData.init(users);
			// Must be set before assemblingQueue(), which returns at once while running is false.
			running = true;
			assemblingQueue();
			if(timeOutCheckingTask != null)
			{
				// A timer left from an earlier run is told to exit, so it stops polling after its
				// current pass.
				timeOutCheckingTask.exit();
			}
			timeOutCheckingTask = new TimeOutTask();
			new Thread(timeOutCheckingTask).start();
			startTime = System.currentTimeMillis();
			return true;
		}
	}
	
	/**
	 * 发送收取答案的请求
	 */
	private void assemblingQueue()
	{
		if(!running)
		{
			LogUtils.d("Exit exam...running = " +
					"false", true);
			return;
		}
		int waitingSize = 0;
		int receivingSize = 0;
		int timeOutSize = 0;
		synchronized(mLock)
		{
			List<ReceiveEntity> waitingDatas = mData.getWaitingDatas();
			List<ReceiveEntity> receivingEntities = mData.getReceivingDatas();
			int size = receivingEntities.size();
			// 将未发送队列中的MAX_RECEIVE条数据移到发送中队列中,并设置UI状态
			int needSize = MAX_RECEIVE - size;
			// Caps the batch at what is waiting: with 3 receiving and 10 waiting, needSize is 2;
			// with 0 receiving and 3 waiting, it is 5 capped to 3.
			if(needSize > waitingDatas.size())
			{
				needSize = waitingDatas.size();
			}
			LogUtils.d("assemblingQueue, receivingEntities size = " + size + ", needSize = " + needSize, true);
			List<ReceiveEntity> recevingList = new ArrayList<ReceiveEntity>();
			for (int i = 0; i < needSize; i++)
			{
				// The first needSize waiting entries are sent while mLock is held, so the timer
				// cannot see them until they are in the receiving list.
				ReceiveEntity entity = waitingDatas.get(i);
				entity = sendStopMessage(entity);
				recevingList.add(entity);
			}
			if(recevingList.size() > 0)
			{
				// Removal happens after the loop because removing inside it would shift the
				// indexes still being read.
				waitingDatas.removeAll(recevingList);
				receivingEntities.addAll(recevingList);
			}
			waitingSize = waitingDatas.size();
			receivingSize = receivingEntities.size();
			List<ReceiveEntity> timeOutList = mData.getTimeOutDatas();
			timeOutSize = timeOutList.size();
		}
		// All three lists are empty once every user has answered; the run ends and the timer
		// thread is told to exit.
		if(waitingSize == 0 && receivingSize == 0 && timeOutSize == 0)
		{
			long endTime = System.currentTimeMillis();
			LogUtils.d("stop batches end, use time = " + (endTime - startTime), true);
			running = false;
			if(timeOutCheckingTask != null)
			{
				timeOutCheckingTask.exit();
			}
		}
		else if(waitingSize == 0 && timeOutSize > 0)
		{
			// Nothing is left to send but some requests timed out, so a retry round starts at
			// once, whether or not receiving is empty.
			LogUtils.d("stop batches retry, notReceiveSize " + waitingSize + ", timeOutSize = " + timeOutSize, true);
			retray();
		}
	}
	

	/**
	 * 通知用户上传内容
	 * @param entity
	 */
	private ReceiveEntity sendStopMessage(ReceiveEntity entity)
	{
		LogUtils.d("sendStopMessage , userId:" + entity.getUserId(), true);
		// false marks a batch request; the green channel passes true.
		MessageSender.getSender().callStudent2SubmitAnswer(entity.getUserId(), examId, false);
		entity.setState(ReceiveState.RECEIVING);
		// TimeOutTask measures TIME_OUT from this send time.
		entity.setStartTime(System.currentTimeMillis());
		return entity;
	}

	/**
	 * 重刷.仅在所有的用户收取答案完成（成功、失败）时才允许重刷
	 */
	public void retray()
	{
		synchronized(mLock)
		{
			// retrayCount is 0, 1 and 2 before the three allowed rounds; the next call finds 3,
			// stops the timer and ends the run.
			if(retrayCount > 2)
			{
				LogUtils.d("Retray time more than 2, exit", true);
				timeOutCheckingTask.exit();
				running = false;
				return;
			}
			List<ReceiveEntity> timeOutList = mData.getTimeOutDatas();
			List<ReceiveEntity> waitingList = mData.getWaitingDatas();
			if(timeOutList.size() > 0)
			{
				LogUtils.d("Retray.", true);
				// Timed-out users go to the end of the waiting list and are asked again by
				// assemblingQueue(), which re-enters mLock because Java monitors are reentrant.
				waitingList.addAll(timeOutList);
				timeOutList.clear();
				retrayCount++;
				assemblingQueue();
			}
		}
	}

	/**
	 * 用户上传内容完成后的回调
	 * @param userId
	 */
	public void writerAnswerCallback(String userId)
	{
		synchronized(mLock)
		{
			List<ReceiveEntity> receivingList = mData.getReceivingDatas();
			List<ReceiveEntity> successList = mData.getSuccessDatas();
			// Only receiving entries are matched; an answer from a user outside that list changes
			// no list but still triggers the completion callback and a refill.
			for (ReceiveEntity entity : receivingList)
			{
				if(userId.equals(entity.getUserId()))
				{
					long sendTime = entity.getStartTime();
					long endTime = System.currentTimeMillis();
					LogUtils.d("sendOnlyWriteContentCallback , 收取题目用时 = " + (endTime - sendTime), true);
					// The break right after this removal ends the for-each before its iterator can
					// detect the change.
					receivingList.remove(entity);
					successList.add(entity);
					// refreshAnswerGreenChannel() sets this when a refresh came in while this
					// user's batch request was pending, so the answer is shown now.
					if(entity.isNeedShow())
					{
						LogUtils.d("sendOnlyWriteContentCallback，该用户已在等待接收答案队列，同时又点击了刷新数据", true);
						List<String> users = new ArrayList<String>(1);
						users.add(userId);
						MessageSender.getSender().callTeacher2ShowAnswer(presenter, userId);
					}
					break;
				}
			}
		}
		sendCompletedBatchCallBack(userId);
		// Runs outside mLock and either refills the freed batch slot or ends or retries the run.
		assemblingQueue();
	}

	/**
	 * 单个批次内容上传完成（成功、失败）后的回调
	 * @param userId
	 */
	public void sendCompletedBatchCallBack(String userId)
	{
		LogUtils.d("sendCompletedBatchCallBack, userId = " + userId, true);
		MessageSender.getSender().callbackSendCompletedBatch(userId, ReceiveState.COMMITTED);
	}
	
	/**
	 * 主动刷新答案，走绿色通道
	 * @param userId
	 */
	public void refreshAnswerGreenChannel(String userId)
	{
		// A user whose batch request is already out gets no second request; the flag makes
		// writerAnswerCallback() show the answer when it arrives.
		ReceiveEntity entity = isReceiving(userId);
		if(entity != null)
		{
			// 该用户已经在等待接收答案
			LogUtils.d("refreshAnswerGreenChannel,该用户已经在等待接收答案，无法走绿色通道，设置needSetAnswer=true, userId = " + userId, true);
			entity.setNeedShow(true);
		}
		else
		{
			// 走绿色通道
			LogUtils.d("refreshAnswerGreenChannel,走绿色通道, userId = " + userId, true);
			// Taking the user off the waiting list keeps the batch from asking the same student
			// again.
			removeWaitingGreenChannel(userId);
			ReceiveEntity greenEntity = new ReceiveEntity(userId);
			synchronized(mLock)
			{
				List<ReceiveEntity> mLists = mData.getGreenChannelDatas();
				mLists.add(greenEntity);
			}
			// Sends at once only if no other green request is outstanding; otherwise the entry
			// waits until the current head is answered or times out.
			doGreenChannel();
		}
	}

	/**
	 * 收取该用户的答案
	 */
	private void doGreenChannel()
	{
		if(!running)
		{
			LogUtils.d("exit exam...mBatchesRunning = false", true);
			return;
		}
		List<ReceiveEntity> mGreenChannelLists  = mData.getGreenChannelDatas();
		synchronized(mGreenChannelLists)
		{
			// The list monitor makes the busy check and the send a single step, so two callers
			// cannot both send the head.
			if(isGreenChannelRunning)
			{
				LogUtils.d("doGreenChannel is busy. ", true);
				return;
			}
			if(mGreenChannelLists.size() <= 0)
			{
				LogUtils.d("doGreenChannel is empty. ", true);
				return;
			}
			LogUtils.d("doGreenChannel...", true);
			// The head stays in the list so TimeOutTask can time it and the callback can find it
			// at index 0.
			ReceiveEntity entity = mGreenChannelLists.get(0);
			sendStopEntity4GreenChannel(entity);
			isGreenChannelRunning = true;
		}
	}
	
	/**
	 * 单个批次收取完成后的回调
	 * @param userId
	 */
	public void writerAnswerCallback4GreenChannel(String userId)
	{
		LogUtils.d("sendWriteContentCallback , userId = " + userId, true);
		synchronized(mLock)
		{
			List<ReceiveEntity> greenChannelDatas = mData.getGreenChannelDatas();
			List<ReceiveEntity> successList = mData.getSuccessDatas();
			synchronized(greenChannelDatas)
			{
				// Only the entry whose userId matches is treated as answered.
				int index = -1;
				for (int i = 0; i < greenChannelDatas.size(); i++)
				{
					if(userId.equals(greenChannelDatas.get(i).getUserId()))
					{
						index = i;
						break;
					}
				}
				if(index >= 0)
				{
					ReceiveEntity entity = greenChannelDatas.get(index);
					long endTime = System.currentTimeMillis();
					LogUtils.d("sendWriteContentCallback，绿色通道，用时 = " + (endTime - entity.getStartTime()), true);
					greenChannelDatas.remove(index);
					// Only an answer to the head frees the channel; a match further down leaves
					// the head's request outstanding.
					if(index == 0)
					{
						isGreenChannelRunning = false;
					}
					successList.add(entity);
				}
				else
				{
					// An answer with no green entry, such as one that arrives after a timeout
					// removed the head, is still recorded as a success.
					successList.add(new ReceiveEntity(userId));
				}
			}
		}
		sendCompletedBatchCallBack(userId);
		// Sends the next queued green request, if there is one.
		doGreenChannel();
	}
	
	/**
	 * 通知用户上传内容
	 * @param entity
	 */
	private ReceiveEntity sendStopEntity4GreenChannel(ReceiveEntity entity)
	{
		LogUtils.d("sendStopEntity4GreenChannel , userId:" + entity.getUserId(), true);
		List<String> targets = new ArrayList<String>(1);
		targets.add(entity.getUserId());
		MessageSender.getSender().callStudent2SubmitAnswer(entity.getUserId(), examId, true);
		entity.setState(ReceiveState.RECEIVING);
		// A new entry's start time is 0, so without this TimeOutTask would time it out on its next
		// pass.
		entity.setStartTime(System.currentTimeMillis());
		return entity;
	}
	
	/**
	 * 该用户走绿色通道了，如果处于未接收队列中，需要从未接收队列中移除，直接添加到其他队列中去
	 * @param userId 
	 */
	private void removeWaitingGreenChannel(String userId)
	{
		synchronized(mLock)
		{
			List<ReceiveEntity> waitingList = mData.getWaitingDatas();
			for (ReceiveEntity entity : waitingList)
			{
				// The break is needed because the list is modified inside the for-each.
				if(entity.getUserId().equals(userId))
				{
					LogUtils.d("用户 userId = " + userId + " 走绿色通道，从未接收队列中移除", true);
					waitingList.remove(entity);
					break;
				}
			}
		}
	}
	
	private void timeOutGreen()
	{
		List<ReceiveEntity> mGreenChannelLists  = mData.getGreenChannelDatas();
		synchronized (mGreenChannelLists)
		{
			// Requires a non-empty list. The caller holds this lock and has just seen a head entry.
			mGreenChannelLists.remove(0);
			// Cleared together with the removal so that doGreenChannel() below can send the next
			// head.
			isGreenChannelRunning = false;
		}
		// The timer still holds the list monitor here; reentrancy lets doGreenChannel() take it
		// again.
		doGreenChannel();
	}
	
	/**
	 * 绿色通道收取答案内容超时
	 * @param entity
	 */
	private void timeOutGreenSendGetAnswerContentCallback(ReceiveEntity entity)
	{
		LogUtils.d("timeOutGreenSendGetAnswerContentCallback, userId = " + entity.getUserId());
		List<String> targes = new ArrayList<String>();
		targes.add(entity.getUserId());
		// The request is sent again, but the entry has already been removed, so the request is not
		// timed again and any answer lands in the callback's not-found branch.
		MessageSender.getSender().callStudent2SubmitAnswer(entity.getUserId(), examId, true);
	}
	
	/**
	 * 是否处于接收队列中
	 * @param userId
	 * @return
	 */
	private ReceiveEntity isReceiving(String userId)
	{
		synchronized(mLock)
		{
			List<ReceiveEntity> receivingList = mData.getReceivingDatas();
			for(ReceiveEntity m : receivingList)
			{
				if(m.getUserId().equals(userId))
				{
					return m;
				}
			}
			return null;
		}
	}

	/**
	 * 是否提交成功
	 * @param userId
	 * @return
	 */
	public boolean isSubmitSuccess(String userId)
	{
		synchronized(mLock)
		{
			List<ReceiveEntity> successList = mData.getSuccessDatas();
			if(successList != null)
			{
				// Linear scan that returns true on the first success entry with this userId.
				for (ReceiveEntity m : successList)
				{
					String uid = m.getUserId();
					if(uid.equals(userId))
					{
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * 用户连接推送更改了学生用户状态
	 * @param userId
	 * @param state
	 */
	public void updateState(String userId, String state)
	{
		// An unrecognised state string maps to null and is ignored.
		ReceiveState rs = ReceiveState.get(state);
		if(rs != null)
		{
			mData.getStates().put(userId, rs);
		}
	}
	
	
	class TimeOutTask implements Runnable
	{
		/**
		 * Separate from the outer running flag; volatile so that exit() from another thread ends
		 * the loop after the current pass.
		 */
		private volatile boolean running = true;
		
		@Override
		public void run()
		{
			while(running)
			{
				try
				{
					// Interruption is ignored, so only exit() ends the loop.
					Thread.sleep(300);
				} 
				catch (InterruptedException e)
				{
				}
				List<ReceiveEntity> timeOutList = new ArrayList<ReceiveEntity>();
				int notReceiveSize = 0, receivingSize = 0;
				synchronized (mLock)
				{
					List<ReceiveEntity> receivingList = mData.getReceivingDatas();
					List<ReceiveEntity> timeOutDatas = mData.getTimeOutDatas();
					List<ReceiveEntity> waitingDatas = mData.getWaitingDatas();
					int size = receivingList.size();
					long timeNow = System.currentTimeMillis();
					for (int i = 0; i < size; i++)
					{
						ReceiveEntity entity = receivingList.get(i);
						long sendTime = entity.getStartTime();
						// With TIME_OUT at 2000, an entry sent at t=1000 is moved on the first
						// pass after t=3000.
						if(timeNow - sendTime > TIME_OUT)
						{
							LogUtils.d("接收答案超时, userId:" + entity.getUserId() + ", timeNow - sendTime = " + (timeNow - sendTime), true);
							entity.setStartTime(entity.getStartTime() + 1);
							timeOutList.add(entity);
						}
					}
					if(timeOutList.size() > 0)
					{
						// The move happens after the loop so the indexed loop over size entries is
						// not disturbed.
						timeOutDatas.addAll(timeOutList);
						receivingList.removeAll(timeOutList);
					}
					notReceiveSize = waitingDatas.size();
					receivingSize = receivingList.size();
				}
				List<ReceiveEntity> mGreenChannelLists  = mData.getGreenChannelDatas();
				ReceiveEntity entity = null;
				boolean greenTimedOut = false;
				// The green head is checked under its own list monitor only, after mLock has been
				// released.
				synchronized (mGreenChannelLists)
				{
					if(mGreenChannelLists.size() > 0)
					{
						entity = mGreenChannelLists.get(0);
						long timeNow = System.currentTimeMillis();
						long sendTime = entity.getStartTime();
						if(timeNow - sendTime > TIME_OUT)
						{
							LogUtils.d("绿色通道接收答案超时, userId:" + entity.getUserId(), true);
							timeOutGreen();
							greenTimedOut = true;
						}
					}
				}
				if(greenTimedOut)
				{
					timeOutGreenSendGetAnswerContentCallback(entity);
				}
				// Uses the counts taken under mLock above; retray() acts only when there are
				// time-outs, and past the retry limit it ends the run.
				if(notReceiveSize == 0 && receivingSize == 0)
				{
					retray();
				}
			}
		}
		
		public void exit()
		{
			running = false;
		}
	}
	
}
