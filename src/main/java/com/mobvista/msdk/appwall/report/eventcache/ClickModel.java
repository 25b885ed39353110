package com.mobvista.msdk.appwall.report.eventcache;

/**
 * A click on the wall: which campaign, in which tab, section (layer) and cell, for which unit,
 * from which ad source and request.
 */
public class ClickModel {

	private int cellId;

	private String cid;

	private int tabId;

	private String unitId;

	private String layerId;

	private int adSource;

	private String requestId;

	public void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}

	public void setAdSource(int adSource) {
		this.adSource = adSource;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	@Override
	public String toString() {
		// There are no getters, so this text is the only way the fields are read back.
		return "click " + cid + " tab " + tabId + " layer " + layerId + " cell " + cellId + " unit " + unitId + " source " + adSource
				+ " request " + requestId;
	}
}
