/*
 * Carries one estimate request and its replies as a Simple XML bound bean that can also go through
 * Java serialization. Every element is optional, so fields missing from the XML keep their
 * defaults: null for objects and Boolean flags, 0 for responseQuantity. Yes/no elements pass
 * through FlagConverter into Boolean fields. The list fields start null and are created on the
 * first call to the matching add method. Apart from that lazy creation the class only stores and
 * returns values and checks nothing.
 */
package it.evrelio.mobile.core.model;

import it.evrelio.mobile.core.model.convert.FlagConverter;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.convert.Convert;

public class Estimate implements Serializable {
	
	/**
	 * Keeps Java serialization able to read stored instances; changing it makes earlier serialized
	 * estimates unreadable.
	 */
	private static final long serialVersionUID = 1483425282505960496L;

	/**
	 * Nested result element, exposed through getOpec and setOpec rather than under its own name.
	 */
	@Element(required = false)
	private FullResult result;

	@Element(required = false)
	private String qid;
	@Element(required = false)
	private String status;
	@Element(required = false)
	private String creationTime;
	@Element(required = false)
	private String categoryCode;
	/**
	 * Created empty by addOption when still null; a setter can put null back, after which the next
	 * add creates a fresh list.
	 */
	@ElementList(required = false)
	private ArrayList<String> options;
	@Element(required = false)
	private String text;
	@Element(required = false)
	private String zip;
	@Element(required = false)
	private String location;
	@Element(required = false)
	private String lastModificationTime;
	/**
	 * Filled by addAttachment and read back by getAttachments; hasAttachment is a separate flag
	 * that nothing here keeps in step with this list.
	 */
	@ElementList(required = false)
	private ArrayList<String> attachments;
	@Element(required = false)
	private String lastResponseTime;
	@Element(required = false)
	private String singleOid;
	@ElementList(required = false)
	private ArrayList<String> opecList;
	@ElementList(required = false)
	private ArrayList<String> responseList;
	@Element(required = false)
	private String title;
	@Element(required = false)
	private String description;
	/**
	 * Boolean rather than boolean, so a missing element stays null; callers that unbox these flags
	 * need a null check first.
	 */
	@Element(name = "hasNewRes", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasNewRes;
	/**
	 * The XML element is named "multiple"; the field and its accessors use isMultiple.
	 */
	@Element(name = "multiple", required = false)
	@Convert(FlagConverter.class)
	private Boolean isMultiple;
	@Element(name = "active", required = false)
	@Convert(FlagConverter.class)
	private Boolean active;
	@Element(name = "hasResponse", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasResponse;
	@Element(name = "hasAttachment", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasAttachment;
	@Element(required = false)
	private String userId;
	@Element(required = false)
	private String opecId;
	@Element(required = false)
	private String rqid;
	@Element(required = false)
	private String opecQid;
	@Element(required = false)
	private String userQid;
	@Element(required = false)
	private String randomId;
	@Element(required = false)
	private String insertById;
	@Element(required = false)
	private String insertByUsername;
	@ElementList(required = false)
	private ArrayList<String> quotationFiles;
	/**
	 * A primitive, so an absent element reads as 0 and cannot be told apart from an explicit zero.
	 */
	@Element(required = false)
	private int responseQuantity;
	@Element(name = "singleOpecResponse", required = false)
	@Convert(FlagConverter.class)
	private Boolean singleOpecResponse;
	@Element(name = "valid", required = false)
	@Convert(FlagConverter.class)
	private Boolean valid;
	@Element(name = "hasQuotationFile", required = false)
	@Convert(FlagConverter.class)
	private Boolean hasQuotationFile;

	/**
	 * The no-argument constructor lets the Simple XML framework create an instance before it fills
	 * the fields.
	 */
	public Estimate() {
	}
	
	/**
	 * Returns the nested result element, not an entry from opecList.
	 */
	public FullResult getOpec() {
		return this.result;
	}

	public void setOpec(FullResult result) {
		this.result = result;
	}

	public String getQid() {
		return this.qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public String getStatus() {
		return this.status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreationTime() {
		return this.creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public String getCategoryCode() {
		return this.categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	/**
	 * Returns the list itself, so changes the caller makes show up in this estimate and in its
	 * next serialization.
	 */
	public ArrayList<String> getOptions() {
		return this.options;
	}

	/**
	 * Stores the given reference without copying, so later changes to the caller's list are seen
	 * here.
	 */
	public void setOptions(ArrayList<String> options) {
		this.options = options;
	}

	/**
	 * Creates the list on first use, so adding works even when the XML had no options element;
	 * duplicates and null are appended as given.
	 */
	public void addOption(String option) {
		if (this.options == null)
			this.options = new ArrayList<String>();
		this.options.add(option);
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getZip() {
		return this.zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getLocation() {
		return this.location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLastModificationTime() {
		return this.lastModificationTime;
	}

	public void setLastModificationTime(String lastModificationTime) {
		this.lastModificationTime = lastModificationTime;
	}

	public ArrayList<String> getAttachments() {
		return this.attachments;
	}

	public void setAttachments(ArrayList<String> attachments) {
		this.attachments = attachments;
	}

	public void addAttachment(String attachment) {
		if (this.attachments == null)
			this.attachments = new ArrayList<String>();
		this.attachments.add(attachment);
	}

	public String getLastResponseTime() {
		return this.lastResponseTime;
	}

	public void setLastResponseTime(String lastResponseTime) {
		this.lastResponseTime = lastResponseTime;
	}

	public String getSingleOid() {
		return this.singleOid;
	}

	public void setSingleOid(String singleOid) {
		this.singleOid = singleOid;
	}

	public ArrayList<String> getOpecList() {
		return this.opecList;
	}

	public void setOpecList(ArrayList<String> opecList) {
		this.opecList = opecList;
	}

	/**
	 * Appends to opecList, creating it when null; it does not touch the nested result returned by
	 * getOpec.
	 */
	public void addOpec(String opec) {
		if (this.opecList == null)
			this.opecList = new ArrayList<String>();
		this.opecList.add(opec);
	}

	public ArrayList<String> getResponseList() {
		return this.responseList;
	}

	public void setResponseList(ArrayList<String> responseList) {
		this.responseList = responseList;
	}

	/**
	 * Adds to responseList; responseQuantity and hasResponse are separate fields and are not
	 * updated here.
	 */
	public void addEstimateResponse(String estimateResponse) {
		if (this.responseList == null)
			this.responseList = new ArrayList<String>();
		this.responseList.add(estimateResponse);
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * May return null when the element was absent from the XML.
	 */
	public Boolean getHasNewRes() {
		return this.hasNewRes;
	}

	public void setHasNewRes(Boolean hasNewRes) {
		this.hasNewRes = hasNewRes;
	}

	public Boolean getIsMultiple() {
		return this.isMultiple;
	}

	public void setIsMultiple(Boolean isMultiple) {
		this.isMultiple = isMultiple;
	}

	public Boolean getActive() {
		return this.active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean getHasResponse() {
		return this.hasResponse;
	}

	public void setHasResponse(Boolean hasResponse) {
		this.hasResponse = hasResponse;
	}

	public Boolean getHasAttachment() {
		return this.hasAttachment;
	}

	public void setHasAttachment(Boolean hasAttachment) {
		this.hasAttachment = hasAttachment;
	}

	public String getUserId() {
		return this.userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getOpecId() {
		return this.opecId;
	}

	public void setOpecId(String opecId) {
		this.opecId = opecId;
	}

	public String getRqid() {
		return this.rqid;
	}

	public void setRqid(String rqid) {
		this.rqid = rqid;
	}

	public String getOpecQid() {
		return this.opecQid;
	}

	public void setOpecQid(String opecQid) {
		this.opecQid = opecQid;
	}

	public String getUserQid() {
		return this.userQid;
	}

	public void setUserQid(String userQid) {
		this.userQid = userQid;
	}

	public String getRandomId() {
		return this.randomId;
	}

	public void setRandomId(String randomId) {
		this.randomId = randomId;
	}

	public String getInsertById() {
		return this.insertById;
	}

	public void setInsertById(String insertById) {
		this.insertById = insertById;
	}

	public String getInsertByUsername() {
		return this.insertByUsername;
	}

	public void setInsertByUsername(String insertByUsername) {
		this.insertByUsername = insertByUsername;
	}

	public ArrayList<String> getQuotationFiles() {
		return this.quotationFiles;
	}

	public void setQuotationFiles(ArrayList<String> quotationFiles) {
		this.quotationFiles = quotationFiles;
	}

	/**
	 * Same lazy creation as addOption, for quotationFiles; hasQuotationFile is not changed.
	 */
	public void addQuotationFile(String quotationFile) {
		if (this.quotationFiles == null)
			this.quotationFiles = new ArrayList<String>();
		this.quotationFiles.add(quotationFile);
	}

	/**
	 * Holds the count only as the XML or setResponseQuantity gave it; it is not taken from the
	 * size of responseList.
	 */
	public int getResponseQuantity() {
		return this.responseQuantity;
	}

	public void setResponseQuantity(int responseQuantity) {
		this.responseQuantity = responseQuantity;
	}

	public Boolean getSingleOpecResponse() {
		return this.singleOpecResponse;
	}

	public void setSingleOpecResponse(Boolean singleOpecResponse) {
		this.singleOpecResponse = singleOpecResponse;
	}

	public Boolean getValid() {
		return this.valid;
	}

	public void setValid(Boolean valid) {
		this.valid = valid;
	}

	public Boolean getHasQuotationFile() {
		return this.hasQuotationFile;
	}

	public void setHasQuotationFile(Boolean hasQuotationFile) {
		this.hasQuotationFile = hasQuotationFile;
	}

}
