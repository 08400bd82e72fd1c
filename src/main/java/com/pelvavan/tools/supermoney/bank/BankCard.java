/*
 * Holds one card, identified by bank name and tail number, with the SMS sender number, a type code
 * and the bills parsed for it; a card and its bills point at each other, since the parser sets
 * each bill's card and then adds that bill here.
 */
package com.pelvavan.tools.supermoney.bank;

import java.util.ArrayList;
import java.util.List;

/**
 * 银行卡
 */
public class BankCard {
	/**尾号*/
	private String endNumber;
	/**信用卡对应短信的发信号码*/
	private String smsNumber;
	/**信用卡所在银行*/
	private String bankName;
	/**类型：借记卡、信用卡*/
	private int type;
	/**账单集合*/
	private List<BankBill> bankBillList = new ArrayList<BankBill>();
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getEndNumber() {
		return endNumber;
	}
	public void setEndNumber(String endNumber) {
		this.endNumber = endNumber;
	}
	public List<BankBill> getBankBillList() {
		return bankBillList;
	}
	public void setBankBillList(List<BankBill> bankBillList) {
		this.bankBillList = bankBillList;
	}
	/**
	 * setBankBillList can store null, so both add methods recreate the list before appending.
	 */
	public void addBankBill(BankBill bb) {
		if(bankBillList == null){
			bankBillList = new ArrayList<BankBill>();
		}
		bankBillList.add(bb);
	}
	
	
	/**
	 * A null list is ignored; bills are appended with no duplicate check.
	 */
	public void addBankBills(List<BankBill> list) {
		if(list != null){
			if(bankBillList == null){
				bankBillList = new ArrayList<BankBill>();
			}
			bankBillList.addAll(list);
		}
		
	}
	
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj != null && obj instanceof BankCard ){
			BankCard bc = (BankCard) obj;
			// Only tail number and bank name count, and the other card must have both non-null;
			// BankBill.equals relies on this, so bills whose card lacks a name or tail never
			// match.
			if(bc.getEndNumber() != null && bc.getBankName() != null && bc.getEndNumber().equals(getEndNumber()) && bc.getBankName().equals(getBankName())){
				result = true;
			}
		}
		return result;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	
	@Override
	public String toString() {
		String str = "bank="+getBankName() +"\n"
				+"type="+this.type +","
				+"endNumber="+endNumber;
		
		if(bankBillList != null){
			for(BankBill bb : bankBillList){
				str += "\n"+bb.toString();
			}
		}
		return str;
	}
	public String getSmsNumber() {
		return smsNumber;
	}
	public void setSmsNumber(String smsNumber) {
		this.smsNumber = smsNumber;
	}

}
