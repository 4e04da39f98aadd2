package com.evrotia.advsdk.adcommon;

import java.util.List;

/**
 * What AdCore.getAdElement returns: the ads found locally (Data, with IsSync.Sync) or none yet
 * (IsSync.Aync: a server request was sent and the listener is told when it answers).
 */
public class AdResponse {
	public int ID;
	public IsSync IsSync;
	public ResponseStatus Status;
	public int MessageID;
	public int Message;
	public List<AdElement> Data;
}
