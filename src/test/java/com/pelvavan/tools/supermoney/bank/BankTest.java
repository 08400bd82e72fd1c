/*
 * Checks how bill SMS text becomes cards and bills: the parser reads bank name, card tail, amount
 * and due date from one message, the analyze methods run it over inbox rows served by
 * HostProvider, nextMonthBankBill rolls a due date forward, and BankUtils supplies the fixed bank
 * list with fallbacks. Months are zero-based Calendar values, and the received date given to the
 * parser decides the due date's year.
 */
package com.pelvavan.tools.supermoney.bank;

import static org.junit.Assert.*;

import android.content.Context;

import com.pelvavan.tools.HostProvider;
import com.pelvavan.tools.framework.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankTest {
	/**
	 * Bill template; %s takes the due date so its spellings can be tried against one amount,
	 * 12,345.67, written with a thousands separator.
	 */
	private static final String CMB = "【招商银行】您尾号1234的信用卡本期账单金额人民币12,345.67元，到期还款日%s。";
	private final Context context = RuntimeEnvironment.getApplication();

	private static Date date(int year, int month, int day) {
		return new GregorianCalendar(year, month, day).getTime();
	}

	private static void assertDay(int year, int month, int day, Calendar actual) {
		assertEquals(year, actual.get(Calendar.YEAR));
		assertEquals(month, actual.get(Calendar.MONTH));
		assertEquals(day, actual.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void parsesOneBillSms() {
		// A 25 January due date on a message received 20 December 2026 is expected in 2027, the
		// next such day after receipt.
		BankCard card = BankCardUtils.parser(String.format(CMB, "01月25日"), "95555", date(2026, Calendar.DECEMBER, 20));
		assertEquals("招商银行", card.getBankName());
		assertEquals("1234", card.getEndNumber());
		assertEquals("95555", card.getSmsNumber());
		assertEquals(1, card.getBankBillList().size());
		BankBill bill = card.getBankBillList().get(0);
		assertEquals(12345.67, bill.getBalance(), 0);
		assertSame(card, bill.getBankCard());
		assertDay(2027, Calendar.JANUARY, 25, bill.getEndDate());
	}

	@Test
	public void parserYearsAndMissingParts() {
		// Received 3 January, a 25 January due date stays in 2026; the slash form and single-digit
		// month and day also parse.
		BankCard january = BankCardUtils.parser(String.format(CMB, "01月25日"), "95555", date(2026, Calendar.JANUARY, 3));
		assertDay(2026, Calendar.JANUARY, 25, january.getBankBillList().get(0).getEndDate());
		BankCard march = BankCardUtils.parser(String.format(CMB, "03/10"), "95555", date(2026, Calendar.FEBRUARY, 20));
		assertDay(2026, Calendar.MARCH, 10, march.getBankBillList().get(0).getEndDate());
		BankCard may = BankCardUtils.parser(String.format(CMB, "5月3日"), "95555", date(2026, Calendar.APRIL, 20));
		assertDay(2026, Calendar.MAY, 3, may.getBankBillList().get(0).getEndDate());

		// A message without an amount gives null; one with an amount but no due date still gives a
		// card, with no bills.
		assertNull(BankCardUtils.parser("【招商银行】您尾号1234的信用卡已还款，到期还款日01月25日", "95555", new Date()));
		BankCard noDue = BankCardUtils.parser("【工商银行】您尾号5678的账单金额88.50元", "95588", new Date());
		assertEquals("工商银行", noDue.getBankName());
		assertEquals("5678", noDue.getEndNumber());
		assertTrue(noDue.getBankBillList().isEmpty());
	}

	@Test
	public void readsTheInboxIntoCardsAndBills() {
		Robolectric.setupContentProvider(HostProvider.class, "sms");
		long received = date(2026, Calendar.MAY, 1).getTime();
		HostProvider.ROWS.clear();
		// All rows arrive 1 May 2026: three for tail 1234, two of them due 05月25日, one for another
		// bank, one that is not a bill, and one for tail 9999.
		HostProvider.ROWS.add(new Object[] { String.format(CMB, "05月25日"), "95555", received });
		HostProvider.ROWS.add(new Object[] { "【工商银行】您尾号5678的账单金额1,000.00元，到期还款日06月05日", "95588", received });
		HostProvider.ROWS.add(new Object[] { "晚上一起吃饭吗", "13800000000", received });
		HostProvider.ROWS.add(new Object[] { String.format(CMB, "06月25日"), "95555", received });
		HostProvider.ROWS.add(new Object[] { String.format(CMB, "05月25日"), "95555", received });
		HostProvider.ROWS.add(new Object[] { String.format(CMB, "05月20日").replace("1234", "9999"), "95555", received });

		BankCard[] cards = BankCardUtils.analyze(context);
		assertEquals("content://sms/inbox", HostProvider.queried.toString());
		// Cards follow the order their tail first appears, the repeated bill stays on card 1234 as
		// a third bill, and the non-bill row is dropped.
		assertEquals(3, cards.length);
		assertEquals("9999", cards[2].getEndNumber());
		assertEquals("招商银行", cards[0].getBankName());
		assertEquals(3, cards[0].getBankBillList().size());
		assertEquals("工商银行", cards[1].getBankName());
		assertEquals(1000.0, cards[1].getBankBillList().get(0).getBalance(), 0);

		List<BankBill> bills = BankCardUtils.analyzeBills(context);
		// The flat list is expected to hold four of the five bills, counting the repeated one
		// once, ordered from the latest due date down.
		assertEquals(4, bills.size());
		assertDay(2026, Calendar.JUNE, 25, bills.get(0).getEndDate());
		assertDay(2026, Calendar.JUNE, 5, bills.get(1).getEndDate());
		assertDay(2026, Calendar.MAY, 25, bills.get(2).getEndDate());
	}

	@Test
	public void nextBillIsAMonthOnAndPastNow() {
		BankBill bill = BankCardUtils.parser(String.format(CMB, "03月15日"), "95555", date(2020, Calendar.FEBRUARY, 1))
				.getBankBillList().get(0);
		// The next bill keeps the card and day of month, starts at zero balance, and is the first
		// monthly date after now, since one month earlier is not in the future; the source bill
		// keeps its date.
		BankBill next = BankCardUtils.nextMonthBankBill(bill);
		assertSame(bill.getBankCard(), next.getBankCard());
		assertEquals(0, next.getBalance(), 0);
		assertEquals(15, next.getEndDate().get(Calendar.DAY_OF_MONTH));
		assertTrue(next.getEndDate().getTimeInMillis() > System.currentTimeMillis());
		Calendar monthBefore = (Calendar) next.getEndDate().clone();
		monthBefore.add(Calendar.MONTH, -1);
		assertTrue(monthBefore.getTimeInMillis() <= System.currentTimeMillis());
		assertDay(2020, Calendar.MARCH, 15, bill.getEndDate());

		// From 31 January the next due date is expected to clamp to its month's last day.
		bill.setEndDate(new GregorianCalendar(2020, Calendar.JANUARY, 31));
		Calendar monthEnd = BankCardUtils.nextMonthBankBill(bill).getEndDate();
		assertEquals(monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH), monthEnd.get(Calendar.DAY_OF_MONTH));

		Calendar future = Calendar.getInstance();
		future.add(Calendar.MONTH, 2);
		bill.setEndDate(future);
		Calendar expected = (Calendar) future.clone();
		expected.add(Calendar.MONTH, 1);
		assertEquals(expected.getTimeInMillis(), BankCardUtils.nextMonthBankBill(bill).getEndDate().getTimeInMillis());
		assertNull(BankCardUtils.nextMonthBankBill(null));
	}

	@Test
	public void listsBanksWithNamesIconsAndFallbacks() {
		// Names are string resource ids and icons drawable ids, each resolving, and every name
		// ends with 银行 except BK_XINHE.
		List<Bank> banks = BankUtils.getBanks();
		assertEquals(35, banks.size());
		assertEquals(BankUtils.BK_ZHONGHANG, banks.get(0).getId());
		assertEquals("中国银行", context.getString(banks.get(0).getName()));
		assertEquals(R.drawable.bk_zhonghang, banks.get(0).getIcon());
		assertEquals(BankUtils.BK_HUAQI, banks.get(34).getId());
		for (Bank bank : banks) {
			assertTrue(context.getString(bank.getName()).endsWith("银行") || bank.getId() == BankUtils.BK_XINHE);
			assertNotNull(context.getResources().getDrawable(bank.getIcon()));
		}
		assertEquals("com.icbc", banks.get(0).getClientPakcageName());
		assertEquals("http://wap.icbc.com.cn", banks.get(0).getWapUrl());
		assertNull(banks.get(1).getClientPakcageName());

		// An unknown id gets name 0 and the default icon; getBankLogoById falls back likewise but
		// maps BK_ZHIFUBAO to its own drawable.
		Bank unknown = BankUtils.getBankById(9999);
		assertEquals(R.drawable.icon, unknown.getIcon());
		assertEquals(0, unknown.getName());
		assertEquals(R.drawable.icon, BankUtils.getBankLogoById(9999));
		assertEquals(R.drawable.account_type_zhifubao, BankUtils.getBankLogoById(BankUtils.BK_ZHIFUBAO));
		assertNotNull(context.getResources().getDrawable(R.drawable.account_type_zhifubao));
	}
}
