/*
 * Exercises the shared helpers under Robolectric: XmlHandler turning SAX-parsed elements into
 * beans, DESTools encrypting files and padding keys, FileUtils copying files and splitting names
 * and sizes, ApkUtils and CameraUtils building the intents they start, and the display, density
 * and date helpers. Tests work in the application's cache directory or a bare Activity and read
 * results through Robolectric shadows.
 */
package com.pelvavan.tools.supermoney.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelvavan.tools.HostProvider;
import com.pelvavan.tools.framework.R;
import com.pelvavan.tools.framework.XmlHandler;
import com.pelvavan.tools.framework.activity.DesSample;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** A bean with a setter for each type XmlHandler names; each records what it was given. */
	public static class Pet {
		final Map<String, Object> values = new HashMap<String, Object>();

		public void setName(String v) { values.put("name", v); }
		public void setAge(int v) { values.put("age", v); }
		public void setWeight(Integer v) { values.put("weight", v); }
		public void setVip(boolean v) { values.put("vip", v); }
		public void setTame(Boolean v) { values.put("tame", v); }
		public void setScore(Double v) { values.put("score", v); }
		public void setRate(double v) { values.put("rate", v); }
		public void setTail(Float v) { values.put("tail", v); }
		public void setEar(float v) { values.put("ear", v); }
		public void setChip(Long v) { values.put("chip", v); }
		public void setBorn(long v) { values.put("born", v); }
		public void setColor(String v) { values.put("color", v); }
	}

	@Test
	public void xmlHandlerMapsElementsToBeans() throws Exception {
		String xml = "<pets xmlns='urn:pets'><pet id='7'><name>咪咪</name><age>3</age><weight>4</weight><vip>true</vip>"
				+ "<tame>false</tame><score>1.5</score><rate>2.5</rate><tail>0.5</tail><ear>0.25</ear><chip>9</chip>"
				+ "<born>10</born><color>red</color></pet><pet id='8'><name>阿黄</name><age>5</age></pet><pet><vip>true</vip></pet></pets>";
		XmlHandler handler = new XmlHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		// The handler is filled by parsing first; the name:Type mappings, keyed by element name,
		// are registered afterwards and before toList.
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		String[] mappings = { "name:String", "age:int", "weight:Integer", "vip:boolean", "tame:Boolean", "score:Double",
				"rate:double", "tail:Float", "ear:float", "chip:Long", "born:long", "color:Char" };
		for (String mapping : mappings) {
			handler.put(mapping.split(":")[0], mapping);
		}
		final List<String> calls = new ArrayList<String>();
		// toList builds one Pet per pet element, calling onGetList with a 1-based index and the
		// total, then onFinish once.
		List<Pet> pets = handler.toList(Pet.class, "pet", new XmlHandler.OnGetListListener<Pet>() {
			public void onGetList(Pet obj, int index, int total) {
				calls.add(index + "/" + total);
			}

			public void onFinish() {
				calls.add("finish");
			}
		});
		assertEquals("[1/3, 2/3, 3/3, finish]", calls.toString());
		// The expected map has no color entry, so the Char mapping leaves that setter uncalled,
		// while int, Float and Long values arrive as 3, 0.5f and 9L.
		Map<String, Object> first = new HashMap<String, Object>();
		Object[] expected = { "name", "咪咪", "age", 3, "weight", 4, "vip", true, "tame", false, "score", 1.5, "rate", 2.5,
				"tail", 0.5f, "ear", 0.25f, "chip", 9L, "born", 10L };
		for (int i = 0; i < expected.length; i += 2) {
			first.put((String) expected[i], expected[i + 1]);
		}
		assertEquals(first, pets.get(0).values);
		assertEquals("阿黄", pets.get(1).values.get("name"));
		assertEquals(5, pets.get(1).values.get("age"));
		// An element a pet lacks, like vip on the second, never reaches its setter.
		assertFalse(pets.get(1).values.containsKey("vip"));
		assertEquals(true, pets.get(2).values.get("vip"));
		// toSingle gives the first pet, and getByKey and getAttrValue take a 1-based element
		// index, so 2 reads the second pet.
		assertEquals(first, handler.toSingle(Pet.class).values);
		assertEquals("阿黄", handler.getByKey(2, "name"));
		assertEquals("8", handler.getAttrValue(2, "pet", "id"));
	}

	@Test
	public void desToolsRoundTripsAFile() throws Exception {
		File plain = new File(context.getCacheDir(), "plain.txt");
		File secret = new File(context.getCacheDir(), "plain.des");
		File back = new File(context.getCacheDir(), "back.txt");
		byte[] data = "加密的内容 0123456789".getBytes("UTF-8");
		Files.write(plain.toPath(), data);
		DESTools.getInstance().encrypt(plain.getPath(), secret.getPath());
		// ISO-8859-1 maps each byte to one char, so the check searches the raw ciphertext for the
		// plain digits.
		assertFalse(new String(Files.readAllBytes(secret.toPath()), "ISO-8859-1").contains("0123456789"));
		DESTools.getInstance().decrypt(secret.getPath(), back.getPath());
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));

		ByteArrayOutputStream header = new ByteArrayOutputStream();
		// A four-character key is padded with b to eight, so its 16 encrypted bytes equal those of
		// hahabbbb; longer keys are cut to eight.
		DESTools.getInstance().encryptKeyStr("haha", header);
		ByteArrayOutputStream padded = new ByteArrayOutputStream();
		DESTools.getInstance().encryptKeyStr("hahabbbb", padded);
		assertEquals(16, header.size());
		assertArrayEquals(padded.toByteArray(), header.toByteArray());
		assertEquals("hahabbbb", DESTools.getInstance().getSupplyKeyStr("haha", 8));
		assertEquals("abcdefgh", DESTools.getInstance().getSupplyKeyStr("abcdefghij", 8));

		// Starting DesSample is expected to toast success only when /sdcard is writable, and a
		// FileNotFoundException text otherwise.
		Robolectric.buildActivity(DesSample.class).setup();
		String shown = ShadowToast.getTextOfLatestToast();
		assertTrue(shown, new File("/sdcard").canWrite() ? shown.equals("加密完毕") : shown.startsWith("java.io.FileNotFoundException"));
	}

	@Test
	public void fileUtilsCopyNameAndSizeHelpers() throws Exception {
		File dir = context.getCacheDir();
		File source = new File(dir, "a.txt");
		Files.write(source.toPath(), "one\ntwo\n".getBytes("UTF-8"));
		assertTrue(FileUtils.copy(source, new File(dir, "b.txt").getPath()));
		assertTrue(FileUtils.copy(new ByteArrayInputStream("three".getBytes("UTF-8")), new File(dir, "c.txt").getPath()));
		// readFile joins lines without their breaks, so one and two come back as onetwo.
		assertEquals("onetwo", FileUtils.readFile(new File(dir, "b.txt").getPath()));
		assertEquals("three", FileUtils.readFile(new File(dir, "c.txt").getPath()));
		assertFalse(FileUtils.copy((File) null, "x"));
		assertTrue(FileUtils.isFileExist(source.getPath()));
		// isFileExist is false for a directory, and copying from a null File returns false.
		assertFalse(FileUtils.isFileExist(dir.getPath()));
		assertTrue(FileUtils.delete(source.getPath()));
		assertFalse(FileUtils.isFileExist(source.getPath()));

		// Only the last extension is removed and dots in directory names are ignored; getFileExt
		// lowercases and gives null with no dot.
		assertEquals("b.tar", FileUtils.getFileName("/a/b.tar.gz"));
		assertEquals("file", FileUtils.getFileName("/sdcard/my.dir/file"));
		assertEquals("b.tar.gz", FileUtils.getFileNameWithExt("/a/b.tar.gz"));
		assertEquals("y.png", FileUtils.getFileNameExt("C:\\x\\y.png"));
		assertEquals("jpg", FileUtils.getFileExt("x.JPG"));
		assertNull(FileUtils.getFileExt("readme"));
		// Only zip, jpe, png and gif get their own types; any other or missing extension gives
		// application/octet-stream.
		String[][] types = { { "a.zip", "application/zip" }, { "a.jpe", "image/jpeg" }, { "a.png", "image/png" },
				{ "a.gif", "image/gif" }, { "a.txt", "application/octet-stream" }, { "a", "application/octet-stream" } };
		for (String[] type : types) {
			assertEquals(type[1], FileUtils.getContentType(type[0]));
		}
		assertEquals("a/b/c/", FileUtils.buildPath("a", "b/", "c"));
		assertEquals("100B", FileUtils.getFileSizeString(100));
		// Sizes scale by 1024 with one decimal above bytes: 1536 is 1.5KB and 1048576 is 1.0MB.
		assertEquals("1.5KB", FileUtils.getFileSizeString(1536));
		assertEquals("1.0MB", FileUtils.getFileSizeString(1048576));
		assertEquals("3.0GB", FileUtils.getFileSizeString(3L * 1024 * 1024 * 1024));
		// The double nearest 2.675 lies slightly below it, yet rounding to two places is expected
		// to give 2.68.
		assertEquals(2.68, FileUtils.round(2.675, 2), 0);
	}

	@Test
	public void apkUtilsFindsInstallsAndOpensTheMarket() throws Exception {
		assertNotNull(ApkUtils.getApkInfo(context, context.getPackageName()));
		assertNull(ApkUtils.getApkInfo(context, "com.example.none"));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// installApk starts a view intent with a file URI and the package archive type;
		// unInstallApk starts ACTION_DELETE for result with a package: URI.
		ApkUtils.installApk(activity, "/sdcard/x.apk");
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.parse("file:///sdcard/x.apk"), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		ApkUtils.unInstallApk(activity, "com.example.app", 3);
		Intent delete = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.app", delete.getDataString());

		// With activity checking on, starting an intent nothing resolves throws, so with no store
		// the helper is expected to toast no_market_found; after a resolver for the market URI is
		// added, that intent is started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ApkUtils.startApkInfoByMarket(activity, "com.example.app");
		assertEquals(context.getString(R.string.no_market_found), ShadowToast.getTextOfLatestToast());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.app"));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.example.store";
		store.activityInfo.name = "Store";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(market, store);
		ApkUtils.startApkInfoByMarket(activity, "com.example.app");
		assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());

		File notApk = new File(context.getCacheDir(), "x.txt");
		Files.write(notApk.toPath(), new byte[] { 1 });
		assertNull(ApkUtils.getApkFileInfo(context, notApk.getPath()));
	}

	@Test
	public void cameraStartsCaptureIntoANewJpg() throws Exception {
		Robolectric.setupContentProvider(HostProvider.class, MediaStore.AUTHORITY);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File dir = new File(context.getCacheDir(), "photos/new");
		// startCamera is expected to create the missing photos/new directory and an empty .jpg in
		// it, then start image capture for result with request code 7 and EXTRA_OUTPUT set to that
		// file's URI.
		String path = CameraUtils.startCamera(activity, 7, dir.getPath());
		File photo = new File(path);
		assertTrue(photo.isFile());
		assertEquals(dir, photo.getParentFile());
		assertTrue(path.endsWith(".jpg"));
		org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, capture.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(Uri.fromFile(photo), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	public void deviceAndDensityReadTheDisplay() {
		// The default display is 320 by 470 pixels at 160 dpi and density 1.0; its diagonal is
		// about 3.55 inches, and the inch size is expected as 3.
		assertEquals(320, DeviceUtils.getDisplayMetrics(context).widthPixels);
		assertEquals(160, DeviceUtils.getDpi(context));
		assertEquals(3, DeviceUtils.getInchScreenSize(context));
		assertEquals(1.0f, DensityUtils.get(context), 0);
		assertEquals(320, DensityUtils.getScreenWidth(context));
		assertEquals(470, DensityUtils.getScreenHeight(context));
	}

	@Test
	public void dateFormatterTakesThePatternGiven() {
		// The deprecated constructor counts years from 1900 and months from 0, giving 12 December
		// 2026 08:05.
		Date date = new Date(2026 - 1900, 11, 12, 8, 5);
		// This formatter is taken before the HH:mm one and used after it, so the test checks a
		// later call does not change an earlier formatter's pattern.
		java.text.SimpleDateFormat day = DateFormatUtils.getFormater("yyyy-MM-dd");
		assertEquals("08:05", DateFormatUtils.getFormater("HH:mm").format(date));
		assertEquals("2026-12-12", day.format(date));
	}
}
