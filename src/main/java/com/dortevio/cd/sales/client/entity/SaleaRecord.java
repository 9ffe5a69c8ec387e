/*
 * Carries one sales record as plain private fields, each with a getter and a setter and no logic
 * or checks, so every value comes back exactly as it was set. Text stays text and numbers stay raw
 * ints or longs. Any formatting or validation has to happen in the code that fills or reads the
 * record.
 */
package com.dortevio.cd.sales.client.entity;

public class SaleaRecord {

	private long id;
	private String produce_name;
	private String sn;
	/**
	 * Kept as text: no date parsing or format check happens here, so the value stays in whatever
	 * form was stored.
	 */
	private String create_time;
	/**
	 * Stored as a long with no range check; an unset record reads 0.
	 */
	private long status;
	private String network_name;
	private String true_name;
	private String customer_name;
	private String customer_telephone;
	private String gradename;
	private String customer_address;
	/**
	 * Integer flag with no checks; like every int and long field here, it reads 0 when never set,
	 * so "unset" and a stored 0 look the same.
	 */
	private int yxb_flag ;
	
	public String getMachine_no() {
		return machine_no;
	}

	public void setMachine_no(String machine_no) {
		this.machine_no = machine_no;
	}

	/**
	 * Declared after its accessors, which Java allows; field order has no effect on the getter and
	 * setter above.
	 */
	private String machine_no;
	/**
	 * Guarantee ids are plain ints with no link between them or to any other field here.
	 */
	private int screenGuaranteeId;
	private int extendGuaranteeId;
	/**
	 * Spelled as in getIsFrist/setIsFrist; renaming the field alone would break the pairing
	 * between the name and its accessors.
	 */
	private int isFrist;
	private String school_head;

	
	
	private String school_name;
	/**
	 * Read and written only through getIs56point/setIs56point, with no value restriction.
	 */
	private int is56point;

	public int getIs56point() {
		return is56point;
	}

	public void setIs56point(int is56point) {
		this.is56point = is56point;
	}

	public String getSchool_name() {
		return school_name;
	}

	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}

	public String getSchool_head() {
		return school_head;
	}

	public void setSchool_head(String school_head) {
		this.school_head = school_head;
	}

	public int getExtendGuaranteeId() {
		return extendGuaranteeId;
	}

	public void setExtendGuaranteeId(int extendGuaranteeId) {
		this.extendGuaranteeId = extendGuaranteeId;
	}

	public int getScreenGuaranteeId() {
		return screenGuaranteeId;
	}

	public void setScreenGuaranteeId(int screenGuaranteeId) {
		this.screenGuaranteeId = screenGuaranteeId;
	}

	public int getYxb_flag() {
		return yxb_flag;
	}

	public void setYxb_flag(int yxb_flag) {
		this.yxb_flag = yxb_flag;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProduce_name() {
		return produce_name;
	}

	public void setProduce_name(String produce_name) {
		this.produce_name = produce_name;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public String getNetwork_name() {
		return network_name;
	}

	public void setNetwork_name(String network_name) {
		this.network_name = network_name;
	}

	public String getTrue_name() {
		return true_name;
	}

	public void setTrue_name(String true_name) {
		this.true_name = true_name;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getCustomer_telephone() {
		return customer_telephone;
	}

	public void setCustomer_telephone(String customer_telephone) {
		this.customer_telephone = customer_telephone;
	}

	public String getGradename() {
		return gradename;
	}

	public void setGradename(String gradename) {
		this.gradename = gradename;
	}

	public String getCustomer_address() {
		return customer_address;
	}

	public void setCustomer_address(String customer_address) {
		this.customer_address = customer_address;
	}

	public int getIsFrist() {
		return isFrist;
	}

	public void setIsFrist(int isFrist) {
		this.isFrist = isFrist;
	}
	
}
