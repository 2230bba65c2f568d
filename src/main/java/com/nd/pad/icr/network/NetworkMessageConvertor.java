/*
 * Encodes a NetworkMessage into a flat byte array and decodes such arrays back, using ByteBuffer's
 * big-endian ints. The layout is activityType, then a length and the UTF-8 activityId, then a
 * length and the UTF-8 properties, then the block count, then a length and the bytes for each
 * block, and finally extra. convertToEciMessage sizes the buffer in a first pass and fills it in a
 * second. convertToNetworkMessage walks the array with a manual offset and checks each length
 * against the remaining bytes; on an invalid field it reports a reason through ExceptionSubmitter
 * and returns null.
 */
package com.nd.pad.icr.network;

import com.nd.pad.icr.dispatcher.NetworkMessage;
import com.nd.pad.icr.exception.ExceptionSubmitConstant.InfoKey;
import com.nd.pad.icr.exception.ExceptionSubmitConstant.Reason;
import com.nd.pad.icr.exception.ExceptionSubmitter;
import com.nd.pad.icr.utils.LogUtils;
import com.nd.pad.icr.utils.StringUtils;
import com.nd.pad.icr.utils.log.LogTag;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Map;

/** NetworkMessage互相转换成Message */
public final class NetworkMessageConvertor {
	private static final LogTag[] TAG = { LogTag.NETWORK_MESSAGE_CONVERTOR };

	/** 字节数组整形数值长度 */
	private static final int INTEGER_LENGTH = 4;

	/** 私有构造方法 */
	private NetworkMessageConvertor() {
	}

	/**
	 * 把ECI的Message转换成NetworkMessage
	 */
	public static NetworkMessage convertToNetworkMessage(byte[] data) {
		// Stays null for null or empty input, which is reported as RECEIVE_EMPTY_DATA before being
		// returned.
		NetworkMessage message = null;
		if (data != null && data.length > 0) {
			message = new NetworkMessage();
			int index = 0;
			// Absolute getInt(index) reads never move the buffer position, so index is the only
			// record of the read offset; a header int past the end of data throws
			// IndexOutOfBoundsException to the caller.
			ByteBuffer bf = ByteBuffer.wrap(data);

			// 1、获取activityType
			int actType = bf.getInt(index);
			index += INTEGER_LENGTH;
			message.setActivityType(actType);

			// 2、获取activityId
			int length = bf.getInt(index);
			index += INTEGER_LENGTH;
			// A string length must be positive and fit in the bytes left: with 20 bytes of data
			// and index 8, a length of 12 is accepted but 13 is rejected.
			if (length > 0 && length <= data.length - index) {
				byte[] s = new byte[length];
				System.arraycopy(data, index, s, 0, length);
				index += length;
				String activityId = bytesToString(s);
				if (StringUtils.isNotBlank(activityId)) {
					message.setActivityId(activityId);
				} else {
					// 唯一的标识符如果收到为空，则上报异常
					LogUtils.e(TAG, "transfer activityId String is null!");
					Map<String, String> info = ExceptionSubmitter
							.buildInfo(null,
									InfoKey.ACTIVITY_TYPE_CODE.name(),
									String.valueOf(actType));
					// Distinguishes a string that failed to decode, recorded as "null", from one
					// that decoded to blank text, recorded as an empty value.
					if (activityId == null) {
						ExceptionSubmitter.buildInfo(info,
								InfoKey.EXCEPTION_DATA.name(), "null");
					} else {
						ExceptionSubmitter.buildInfo(info,
								InfoKey.EXCEPTION_DATA.name(), "");
					}
					ExceptionSubmitter.buildInfo(info,
							InfoKey.EXCEPTION_DATA_LENGTH.name(),
							String.valueOf(length));
					ExceptionSubmitter.getInstance().submitException(
							Reason.RECEIVE_INVALID_ACTIVITY_ID, info);
					
					return null;
				}
			} else {
				LogUtils.e(TAG, "get activityId bytes length is error!");
				Map<String, String> info = ExceptionSubmitter.buildInfo(null,
								InfoKey.ACTIVITY_TYPE_CODE.name(),
								String.valueOf(actType));
				ExceptionSubmitter.buildInfo(info,
								InfoKey.EXCEPTION_DATA.name(), "null");
				ExceptionSubmitter.buildInfo(info,
						InfoKey.EXCEPTION_DATA_LENGTH.name(),
						String.valueOf(length));
				LogUtils.e(TAG, "transfer activityId String is null!");
				ExceptionSubmitter.getInstance().submitException(
						Reason.RECEIVE_INVALID_ACTIVITY_ID, info);
				
				return null;
			}
			
			// 3、获取properties
			length = bf.getInt(index);
			index += INTEGER_LENGTH;
			// Properties follow the same rule as activityId: a zero length or blank text rejects
			// the whole message.
			if (length > 0 && length <= data.length - index) {
				byte[] s = new byte[length];
				System.arraycopy(data, index, s, 0, length);
				index += length;
				String properties = bytesToString(s);
				if (StringUtils.isNotBlank(properties)) {
					message.setProperties(properties);
				} else {
					LogUtils.e(TAG, "transfer properties String is null!");
					
					ExceptionSubmitter.getInstance().submitException(
							Reason.RECEIVE_INVALID_PROPERTIES, null, null);
					
					return null;
				}
			} else {
				LogUtils.e(TAG, "get properties bytes length is error!");
				ExceptionSubmitter.getInstance().submitException(
						Reason.RECEIVE_INVALID_PROPERTIES, null, null);
				
				return null;
			}

			// 4、获取blockCount与block数据
			int blockCount = bf.getInt(index);
			index += INTEGER_LENGTH;
			message.setBlockCount(blockCount);
			// A count of zero is valid and leaves the message with no block data set.
			if (blockCount != 0) {
				// Each block needs at least its 4-byte length header, so the count cannot exceed
				// the remaining bytes divided by 4; with 10 bytes left, at most 2 blocks are
				// allowed, which also limits the size of the array allocated next.
				if (blockCount > 0
						&& blockCount <= (data.length - index) / INTEGER_LENGTH) {
					byte[][] blockData = new byte[blockCount][];
					int i = 0;
					// Catches a later block header that runs past the end, which can happen when
					// earlier blocks used up bytes that the count check counted as free.
					try {
						// block不为空时的处理
						for (; i < blockCount; i++) {
							length = bf.getInt(index);
							index += INTEGER_LENGTH;
							if (length > 0 && length <= data.length - index) {
								byte[] oneblock = new byte[length];
								System.arraycopy(data, index, oneblock, 0,
										length);
								index += length;
								blockData[i] = oneblock;
							} else {
								LogUtils.e(TAG,
										"get one block bytes length is error! index："
												+ i);
								ExceptionSubmitter.getInstance()
										.submitException(
												Reason.RECEIVE_INVALID_BLOCK_DATA,
												null, null);
								
								return null;
							}
						}
						message.setData(blockData);
					} catch (IndexOutOfBoundsException e) {
						LogUtils.e(TAG,
								"block bytes IndexOutOfBoundsException");
						ExceptionSubmitter.getInstance().submitException(
								Reason.RECEIVE_INVALID_BLOCK_DATA, null, null);
						
						return null;
					}
				} else {
					LogUtils.w(TAG, "get blockCount bytes length is "
							+ blockCount);
					ExceptionSubmitter.getInstance().submitException(
							Reason.RECEIVE_INVALID_BLOCK_DATA, null, null);
					
					return null;
				}

			}
			// 5、获取extra
			int extra = bf.getInt(index);
			index += INTEGER_LENGTH;
			message.setExtra(extra);

			LogUtils.dNoSave(TAG, "transfer result: networkMessage:"
					+ message.toString());
		} else {
			LogUtils.e(TAG, "get empty bytes data!");
			
			ExceptionSubmitter.getInstance().submitException(
					Reason.RECEIVE_EMPTY_DATA, null, null);
		}

		return message;
	}

	/**
	 * 把NetworkMessage转换成ECI的Message
	 */
	public static byte[] convertToEciMessage(NetworkMessage message) {
		byte[] data = null;
		if (message != null) {
			// The first pass only adds up sizes so the ByteBuffer can be allocated once; for
			// activityId "a1", properties "{}" and one 3-byte block, the total is 4 + 6 + 6 + 4 +
			// 7 + 4 = 31 bytes.
			int totoalLength = 0;

			int actType = message.getActivityType();
			totoalLength += INTEGER_LENGTH;

			byte[] s = null;
			int length = 0;
			if (message.getActivityId() != null) {
				s = stringToBytes(message.getActivityId());
			} else {
				LogUtils.w(TAG, "activityId is null!");
			}
			// A missing activityId still costs a 4-byte length slot, which is written later as 0.
			if (s != null) {
				length = s.length;
				totoalLength += INTEGER_LENGTH;
				totoalLength += length;
			} else {
				totoalLength += INTEGER_LENGTH;
			}

			byte[] propertiesByte = null;
			int propertiesByteLength = 0;
			// Blank properties are encoded the same way as absent ones, as a zero length with no
			// bytes.
			if (StringUtils.isNotBlank(message.getProperties())) {
				propertiesByte = stringToBytes(message.getProperties());
			} else {
				LogUtils.w(TAG, "properties is null!");
			}
			if (propertiesByte != null) {
				propertiesByteLength = propertiesByte.length;
				totoalLength += INTEGER_LENGTH;
				totoalLength += propertiesByteLength;

			} else {
				totoalLength += INTEGER_LENGTH;
			}

			int blockCount = message.getBlockCount();
			totoalLength += INTEGER_LENGTH;
			byte[][] blockData = message.getData();
			// The array length overrides the stored blockCount. The count written is the number of
			// non-null entries, since null entries are skipped.
			if (blockData != null && blockData.length != blockCount) {
				blockCount = blockData.length;
				LogUtils.w(TAG,
						"blockCount != blockdata.length, set blockdata.length equal blockdata.length!");
			}
			// With three array entries whose middle one is null, blockCount stays 3 for the loops
			// but 2 is written, and only the two present blocks add length headers and bytes.
			int writtenBlockCount = blockCount;
			if (blockData != null) {
				for (int i = 0; i < blockCount; i++) {
					byte[] oneblockdata = blockData[i];
					if (oneblockdata != null) {
						totoalLength += INTEGER_LENGTH;
						totoalLength += oneblockdata.length;
					} else {
						writtenBlockCount--;
					}
				}
			}

			int extra = message.getExtra();
			totoalLength += INTEGER_LENGTH;

			LogUtils.d(TAG, "message totoalLength:" + totoalLength);
			// The write steps below must mirror the sizing above exactly, or put would overflow
			// the buffer or leave trailing zero bytes.
			ByteBuffer bf = ByteBuffer.allocate(totoalLength);
			bf.putInt(actType);

			if (s != null) {
				bf.putInt(length);
				bf.put(s);
			} else {
				bf.putInt(0);
			}

			if (propertiesByte != null) {
				bf.putInt(propertiesByteLength);
				bf.put(propertiesByte);

			} else {
				bf.putInt(0);
			}

			bf.putInt(writtenBlockCount);
			if (blockData != null) {
				for (int i = 0; i < blockCount; i++) {
					byte[] oneBlockdata = blockData[i];
					if (oneBlockdata != null) {
						bf.putInt(oneBlockdata.length);
						bf.put(oneBlockdata);
					}
				}
			}

			bf.putInt(extra);
			// The buffer is heap-allocated and filled to its capacity, so its backing array is the
			// complete encoded message.
			data = bf.array();
		} else {
			LogUtils.e(TAG, "message is null!");
		}

		return data;
	}

	/**
	 * byte to string
	 * 
	 * @param bytes
	 *            bytes
	 * @return result
	 */
	private static String bytesToString(final byte[] bytes) {
		// Returns null for null or empty input and when the UTF-8 charset name is not accepted;
		// the decoder treats null as an invalid field.
		String result = null;
		if (bytes != null && bytes.length != 0) {
			try {
				result = new String(bytes, "utf8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(TAG, "Parse bytes to string failed:\n"
						+ e.getMessage());
			}
		} else {
			LogUtils.e(TAG, "Empty data to create String");
		}
		return result;
	}

	/**
	 * string to bytes
	 * 
	 * @param str
	 *            str
	 * @return bytes
	 */
	public static byte[] stringToBytes(String str) {
		// Public helper mirroring bytesToString; returns null for a null string or an encoding
		// failure.
		byte[] bytes = null;
		if (str == null) {
			LogUtils.e(TAG, "Transform String to json failed ");
		} else {
			try {
				bytes = str.getBytes("utf8");
			} catch (UnsupportedEncodingException e) {
				LogUtils.e(TAG, "Transform Message to bytes failed");
			}
		}
		return bytes;
	}
}
