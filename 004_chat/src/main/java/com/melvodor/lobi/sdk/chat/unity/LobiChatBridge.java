package com.melvodor.lobi.sdk.chat.unity;

import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.chat.LobiChat;
import com.melvodor.lobi.sdk.chat.LobiChatAPI;
import com.melvodor.lobi.sdk.utils.UnityUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Static entry points called from Unity. Each one checks setup first, then forwards to LobiChat or
 * LobiChatAPI. Asynchronous results are sent back to the Unity object objectName via methodName,
 * as a message built with callbackId.
 */
public class LobiChatBridge {
	/**
	 * Show the list of groups which the player is belong to.
	 */
	public static void presentGroupList() {
		// Every bridge method runs this check before calling into the SDK.
		UnityUtils.checkSetup();
		LobiChat.presentGroupList();
	}

	/**
	 * Show the list of groups with list type
	 * 
	 * @param groupListType
	 *            Group list type. 0: Public, otherwise Private
	 */
	public static void presentGroupListWithGroupListType(int groupListType) {
		UnityUtils.checkSetup();
		// Only 0 selects Public; every other value, including negatives, selects Private.
		LobiChat.presentGroupListWithGroupListType(groupListType == 0 ? LobiChat.GroupListType.Public
				: LobiChat.GroupListType.Private);
	}

	/**
	 * Show chat view with given parameters. If a group doesn't exist, create a
	 * new one. After sending new message to a new group, group id and group ex
	 * id will be overwritten.
	 * 
	 * @param objectName
	 *            unused
	 * @param methodName
	 *            unused
	 * @param callbackId
	 *            unused
	 * @param externalGroupId
	 *            dynamic group's external id
	 * @param groupName
	 *            dynamic group's name
	 */
	public static void createGroupWithGroupExId(String objectName,
			String methodName, String callbackId, String externalGroupId,
			String groupName) {
		// The Unity routing arguments are never used, so no result message is sent back to Unity
		// for this call.
		UnityUtils.checkSetup();
		LobiChat.openChatWithGroupExternalId(externalGroupId, groupName);
	}

	// Does nothing.
	public static void setBackGroundCustomColor(float r, float g, float b) {
	}

	/**
	 * Create a dynamic group.
	 * 
	 * @param objectName
	 *            Unity's game object's name to receive the message
	 * @param methodName
	 *            the name of method to call in the objectName, the parameter's
	 *            type is a string which encoded in json
	 * @param callbackId
	 *            callback id which will be passed to the method in objectName
	 * @param externalGroupId
	 *            dynamic group's external id
	 * @param groupName
	 *            dynamic group's name
	 */
	public static void createGroupWithExternalId(final String objectName,
			final String methodName, final String callbackId,
			final String externalGroupId, final String groupName) {
		UnityUtils.checkSetup();
		LobiChatAPI.postGroupJoinWithExId(externalGroupId, groupName,
				new LobiCoreAPI.APICallback() {
					@Override
					public void onResult(int resultCode, JSONObject json) {
						String msg = "";
						// A resultCode of 0 means success and any other value is an error. The
						// same rule is used by every callback in this class.
						if (resultCode != 0) {
							msg = UnityUtils.errorMessage(callbackId,
									resultCode, json);
						} else {
							// The success message carries only callbackId and resultCode. The
							// response json is not included, which differs from the fetch,
							// askUnlockStamp and getUnreadGroupCount callbacks.
							msg = UnityUtils.defaultSuccessMessage(callbackId,
									resultCode);
						}
						UnityUtils.unitySendMessage(objectName, methodName, msg);
					}
				});
	}

	/**
	 * Create a dynamic group. The color arguments are ignored; same as
	 * createGroupWithExternalId(String, String, String, String, String)
	 */
	public static void createGroupWithExternalId(final String objectName,
			final String methodName, final String callbackId,
			final String externalGroupId, final String groupName, int rr, int gg,
			int bb) {
		// The colour values are ignored. The overload it calls runs checkSetup again, so setup is
		// checked twice on this path.
		UnityUtils.checkSetup();
		createGroupWithExternalId(objectName, methodName, callbackId,
				externalGroupId, groupName);
	}

	/**
	 * Update dynamic group's information.
	 * 
	 * @param objectName
	 *            Unity's game object's name to receive the message
	 * @param methodName
	 *            the name of method to call in the objectName, the parameter's
	 *            type is a string which encoded in json
	 * @param callbackId
	 *            callback id which will be passed to the method in objectName
	 * @param externalGroupId
	 *            the external group id you want to update
	 * @param groupName
	 *            dynamic group's name
	 * @param groupDescription
	 *            dynamic group's description
	 */
	public static void updateGroupWithExternalId(final String objectName,
			final String methodName, final String callbackId,
			final String externalGroupId, final String groupName,
			final String groupDescription) {
		UnityUtils.checkSetup();
		LobiChatAPI.updateGroupWithExternalId(externalGroupId, groupName,
				groupDescription, new LobiCoreAPI.APICallback() {
					@Override
					public void onResult(int resultCode, JSONObject json) {
						String msg = "";
						if (resultCode != 0) {
							msg = UnityUtils.errorMessage(callbackId,
									resultCode, json);
						} else {
							msg = UnityUtils.defaultSuccessMessage(callbackId,
									resultCode);
						}
						UnityUtils.unitySendMessage(objectName, methodName, msg);
					}
				});
	}

	/**
	 * Delete dynamic group
	 * 
	 * @param objectName
	 *            Unity's game object's name to receive the message
	 * @param methodName
	 *            the name of method to call in the objectName, the parameter's
	 *            type is a string which encoded in json
	 * @param callbackId
	 *            callback id which will be passed to the method in objectName
	 * @param externalGroupId
	 *            the external group id you want to delete
	 */
	public static void deleteGroupWithExternalId(final String objectName,
			final String methodName, final String callbackId,
			final String externalGroupId) {
		UnityUtils.checkSetup();
		LobiChatAPI.deleteGroupWithExternalId(externalGroupId, new LobiCoreAPI.APICallback() {
			@Override
			public void onResult(int resultCode, JSONObject json) {
				String msg = "";
				if (resultCode != 0) {
					msg = UnityUtils
							.errorMessage(callbackId, resultCode, json);
				} else {
					msg = UnityUtils.defaultSuccessMessage(callbackId,
							resultCode);
				}
				UnityUtils.unitySendMessage(objectName, methodName, msg);
			}
		});
	}

	/**
	 * Unlike the other bridge methods, externalGroupId comes before callbackId here, so callers
	 * must pass the arguments in this order. On success the response json is forwarded through
	 * successMessage rather than dropped.
	 */
	public static void fetchGroupWithExternalId(final String objectName,
			final String methodName, final String externalGroupId,
			final String callbackId) {
		UnityUtils.checkSetup();
		LobiChatAPI.fetchGroupWithExternalId(externalGroupId, new LobiCoreAPI.APICallback() {
			@Override
			public void onResult(int resultCode, JSONObject json) {
				String msg = "";
				if (resultCode != 0) {
					msg = UnityUtils
							.errorMessage(callbackId, resultCode, json);
				} else {
					// The group data is in the response json, so it must go through successMessage
					// to reach Unity.
					msg = UnityUtils.successMessage(callbackId, resultCode,
							json);
				}
				UnityUtils.unitySendMessage(objectName, methodName, msg);
			}
		});
	}

	/**
	 * Join dynamic group.
	 * 
	 * @param objectName
	 *            Unity's game object's name to receive the message
	 * @param methodName
	 *            the name of method to call in the objectName, the parameter's
	 *            type is a string which encoded in json
	 * @param callbackId
	 *            callback id which will be passed to the method in objectName
	 * @param externalGroupId
	 *            the external group id you want to join
	 * @param groupName
	 *            dynamic group's name
	 */
	public static void joinGroupWithExternalId(final String objectName,
			final String methodName, final String callbackId,
			final String externalGroupId, final String groupName) {
		UnityUtils.checkSetup();
		LobiChatAPI.joinGroupWithExternalId(externalGroupId, groupName,
				new LobiCoreAPI.APICallback() {
					@Override
					public void onResult(int resultCode, JSONObject json) {
						String msg = "";
						if (resultCode != 0) {
							msg = UnityUtils.errorMessage(callbackId,
									resultCode, json);
						} else {
							msg = UnityUtils.defaultSuccessMessage(callbackId,
									resultCode);
						}
						UnityUtils.unitySendMessage(objectName, methodName, msg);
					}
				});
	}

	/**
	 * Part dynamic group.
	 * 
	 * @param objectName
	 *            Unity's game object's name to receive the message
	 * @param methodName
	 *            the name of method to call in the objectName, the parameter's
	 *            type is a string which encoded in json
	 * @param callbackId
	 *            callback id which will be passed to the method in objectName
	 * @param externalGroupId
	 *            the external group id you want to part
	 */
	public static void partGroupWithExternalId(final String objectName,
			final String methodName, final String callbackId,
			final String externalGroupId) {
		UnityUtils.checkSetup();
		LobiChatAPI.partGroupWithExternalId(externalGroupId, new LobiCoreAPI.APICallback() {
			@Override
			public void onResult(int resultCode, JSONObject json) {
				String msg = "";
				if (resultCode != 0) {
					msg = UnityUtils
							.errorMessage(callbackId, resultCode, json);
				} else {
					msg = UnityUtils.defaultSuccessMessage(callbackId,
							resultCode);
				}
				UnityUtils.unitySendMessage(objectName, methodName, msg);
			}
		});
	}

	public static void addGroupMembersWithExternalIds(final String objectName,
			final String methodName, final String callbackId,
			final String externalGroupId, final String externalUserIds) {
		UnityUtils.checkSetup();
		// The ids are split on bare commas with no trimming, so "a,b" becomes ["a", "b"] and "a,
		// b" becomes ["a", " b"]. Trailing empty entries are dropped, so "a,b," also gives ["a",
		// "b"]. An empty string gives a one-element list holding "", and a null string throws
		// before any request is sent.
		LobiChatAPI.addGroupMembersWithExternalIds(externalGroupId,
				Arrays.asList(externalUserIds.split(",")), new LobiCoreAPI.APICallback() {
					@Override
					public void onResult(int resultCode, JSONObject json) {
						String msg = "";
						if (resultCode != 0) {
							msg = UnityUtils.errorMessage(callbackId,
									resultCode, json);
						} else {
							msg = UnityUtils.defaultSuccessMessage(callbackId,
									resultCode);
						}
						UnityUtils.unitySendMessage(objectName, methodName, msg);
					}

				});
	}

	public static void kickUserWithExternalId(final String objectName,
			final String methodName, final String callbackId,
			final String externalGroupId, final String externalUserId) {
		UnityUtils.checkSetup();
		LobiChatAPI.kickUserWithExternalId(externalGroupId, externalUserId,
				new LobiCoreAPI.APICallback() {
					@Override
					public void onResult(int resultCode, JSONObject json) {
						String msg = "";
						if (resultCode != 0) {
							msg = UnityUtils.errorMessage(callbackId,
									resultCode, json);
						} else {
							msg = UnityUtils.defaultSuccessMessage(callbackId,
									resultCode);
						}
						UnityUtils.unitySendMessage(objectName, methodName, msg);
					}
				});
	}

	public static void changeLeaderWithExternalId(final String objectName,
			final String methodName, final String callbackId,
			final String externalGroupId, final String externalUserId) {
		UnityUtils.checkSetup();
		LobiChatAPI.changeLeaderWithExternalId(externalGroupId, externalUserId,
				new LobiCoreAPI.APICallback() {
					@Override
					public void onResult(int resultCode, JSONObject json) {
						String msg = "";
						if (resultCode != 0) {
							msg = UnityUtils.errorMessage(callbackId,
									resultCode, json);
						} else {
							msg = UnityUtils.defaultSuccessMessage(callbackId,
									resultCode);
						}
						UnityUtils.unitySendMessage(objectName, methodName, msg);
					}
				});
	}

	public static void addFriendsWithExternalIds(final String objectName,
			final String methodName, final String callbackId,
			final String externalUserIds) {
		UnityUtils.checkSetup();
		// Same splitting rule as addGroupMembersWithExternalIds: commas only, no trimming, and
		// trailing empty entries are dropped. An empty string still yields one empty id, and null
		// throws here, before the callback exists.
		LobiChatAPI.addFriendsWithExternalIds(Arrays.asList(externalUserIds
				.split(",")), new LobiCoreAPI.APICallback() {
			@Override
			public void onResult(int resultCode, JSONObject json) {
				String msg = "";
				if (resultCode != 0) {
					msg = UnityUtils.errorMessage(callbackId, resultCode, json);
				} else {
					msg = UnityUtils.defaultSuccessMessage(callbackId,
							resultCode);
				}
				UnityUtils.unitySendMessage(objectName, methodName, msg);
			}
		});
	}

	public static void removeFriendWithExternalId(final String objectName,
			final String methodName, final String callbackId,
			final String externalUserId) {
		UnityUtils.checkSetup();
		LobiChatAPI.removeFriendWithExternalId(externalUserId, new LobiCoreAPI.APICallback() {
			@Override
			public void onResult(int resultCode, JSONObject json) {
				String msg = "";
				if (resultCode != 0) {
					msg = UnityUtils
							.errorMessage(callbackId, resultCode, json);
				} else {
					msg = UnityUtils.defaultSuccessMessage(callbackId,
							resultCode);
				}
				UnityUtils.unitySendMessage(objectName, methodName, msg);
			}
		});
	}

	public static void unlockStamp(final String objectName,
			final String methodName, final String callbackId,
			final String stampId) {
		UnityUtils.checkSetup();
		LobiChatAPI.unlockStamp(stampId, new LobiCoreAPI.APICallback() {
			@Override
			public void onResult(int resultCode, JSONObject json) {
				String msg = "";
				if (resultCode != 0) {
					msg = UnityUtils
							.errorMessage(callbackId, resultCode, json);
				} else {
					msg = UnityUtils.defaultSuccessMessage(callbackId,
							resultCode);
				}
				UnityUtils.unitySendMessage(objectName, methodName, msg);
			}
		});
	}

	public static void askUnlockStamp(final String objectName,
			final String methodName, final String callbackId,
			final String stampId) {
		UnityUtils.checkSetup();
		LobiChatAPI.askUnlockStamp(stampId, new LobiCoreAPI.APICallback() {
			@Override
			public void onResult(int resultCode, JSONObject json) {
				String msg = "";
				if (resultCode != 0) {
					msg = UnityUtils
							.errorMessage(callbackId, resultCode, json);
				} else {
					// Unlike unlockStamp, a success here forwards the response json to Unity.
					msg = UnityUtils.successMessage(callbackId, resultCode, json);
				}
				UnityUtils.unitySendMessage(objectName, methodName, msg);
			}
		});
	}

	/**
	 * Counts unread groups without a group filter; the overload below narrows the count to one
	 * external group id.
	 */
	public static void getUnreadGroupCount(final String objectName,
			final String methodName, final String callbackId) {
		UnityUtils.checkSetup();
		LobiChatAPI.getUnreadGroupCount(new LobiCoreAPI.APICallback() {
			@Override
			public void onResult(int resultCode, JSONObject json) {
				String msg = "";
				if (resultCode != 0) {
					msg = UnityUtils
							.errorMessage(callbackId, resultCode, json);
				} else {
					// The count arrives inside the response json, so successMessage is used to
					// keep it.
					msg = UnityUtils.successMessage(callbackId, resultCode, json);
				}
				UnityUtils.unitySendMessage(objectName, methodName, msg);
			}
		});
	}

	public static void getUnreadGroupCount(final String objectName,
			final String methodName, final String callbackId,
			final String externalGroupId) {
		UnityUtils.checkSetup();
		LobiChatAPI.getUnreadGroupCount(externalGroupId, new LobiCoreAPI.APICallback() {
			@Override
			public void onResult(int resultCode, JSONObject json) {
				String msg = "";
				if (resultCode != 0) {
					msg = UnityUtils
							.errorMessage(callbackId, resultCode, json);
				} else {
					// Passes the response json through, like the unfiltered overload.
					msg = UnityUtils.successMessage(callbackId, resultCode, json);
				}
				UnityUtils.unitySendMessage(objectName, methodName, msg);
			}
		});
	}

	public static void postChatWithGroupExternalId(final String objectName,
			final String methodName, final String callbackId,
			final String externalGroupId, final String message,
			final String imageFilePath) {
		UnityUtils.checkSetup();
		// A File object is built even when no file exists at the path. A null imageFilePath throws
		// here, so a text-only post still needs a non-null path.
		LobiChatAPI.postChatWithGroupExternalId(externalGroupId, message,
				new File(imageFilePath), new LobiCoreAPI.APICallback() {
					@Override
					public void onResult(int resultCode, JSONObject json) {
						String msg = "";
						if (resultCode != 0) {
							msg = UnityUtils.errorMessage(callbackId,
									resultCode, json);
						} else {
							msg = UnityUtils.defaultSuccessMessage(callbackId,
									resultCode);
						}
						UnityUtils.unitySendMessage(objectName, methodName, msg);
					}
				});
	}

	public static void create1on1GroupWithUserExternalId(final String objectName,
			final String methodName, final String callbackId,
			final String userExternalId) {
		UnityUtils.checkSetup();
		// This call goes through LobiChat, not LobiChatAPI, but it reports results the same way as
		// the other bridge methods.
		LobiChat.create1on1GroupWithUserExternalId(userExternalId, new LobiCoreAPI.APICallback() {
			@Override
			public void onResult(int resultCode, JSONObject json) {
				String msg = "";
				if (resultCode != 0) {
					msg = UnityUtils
							.errorMessage(callbackId, resultCode, json);
				} else {
					msg = UnityUtils.defaultSuccessMessage(callbackId, resultCode);
				}
				UnityUtils.unitySendMessage(objectName, methodName, msg);
			}
		});
	}

	public static void setAppLinkListener(final String objectName,
			final String methodName, final String callbackId) {
		UnityUtils.checkSetup();
		// callbackId is not used here. The raw app-link parameter is passed to Unity each time the
		// listener fires, without the JSON wrapping used by the other callbacks.
		LobiChat.setAppLinkListener(new LobiChat.AppLinkCallback() {
			@Override
			public void onAppLink2(String param) {
				UnityUtils.unitySendMessage(objectName, methodName, param);
			}
		});
	}
}
