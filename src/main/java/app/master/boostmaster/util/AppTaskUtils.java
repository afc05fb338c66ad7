/*
 * Gathers data about installed and running third-party apps and formats byte counts for display.
 * getRunningApps lists other user apps with live processes, sums their memory per package through
 * MemoryStats and sorts them heaviest first. On Android N and later it reads running services; on
 * older versions it scans /proc. getLauncherApps lists non-system apps that have a launcher
 * activity, sorted by label. The two public comparators supply those orderings, and
 * drawableToBitmap and formatSize help present icons and sizes.
 */
package app.master.boostmaster.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.model.ProcessInfo;
import master.app.libcleaner.utils.Logger;

public class AppTaskUtils {
	/**
	 * Shared result: each getRunningApps call clears and refills this list and returns this same
	 * instance, so a list obtained earlier changes on the next call.
	 */
	private static List<AppInfo> runningApps = new ArrayList<>();

	public static List<AppInfo> getRunningApps(Context context) {
		Context appContext = context.getApplicationContext();
		List<AppInfo> apps = new ArrayList<>();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// On N and later only processes hosting services are seen, and at most 100 services
			// are returned.
			List<ActivityManager.RunningServiceInfo> runningProcs = ((ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(100);
			HashMap<String, Integer> memMap = new HashMap<>();
			Iterator<ActivityManager.RunningServiceInfo> iterator = runningProcs.iterator();

			// The loop ends only through the return inside, once the iterator runs out; the
			// do-while skips filtered services without leaving the outer loop.
			while(true) {
				ActivityManager.RunningServiceInfo procInfo;
				AppInfo info;
				do {
					if(!iterator.hasNext()) {
						for(AppInfo appInfo : apps) {
							// Memory is filled in only after all services are read, because a
							// package's sum is complete only then.
							appInfo.memory = memMap.get(appInfo.packageName);
						}

						Collections.sort(apps, byMemoryComparator);
						runningApps.clear();
						runningApps.addAll(apps);
						return runningApps;
					}

					procInfo = iterator.next();
					info = new AppInfo();
					info.packageName = procInfo.service.getPackageName();
					info.pid = procInfo.pid;
					info.uid = procInfo.uid;
					// Skip system uids, system packages and this app itself
				} while((info.uid >= 1000 && info.uid <= 9999) || info.packageName == null || info.uid < 10000 || info.packageName.contains("com.google") || info.packageName.contains("com.android") || info.packageName.startsWith("android") || info.packageName.equals(appContext.getPackageName()));

				// Reached only by services that passed the filter, which keeps uids of 10000 and
				// above. A package's first process adds its AppInfo and later ones only add
				// memory; for example, two processes at 30 and 20 give that entry 50.
				int procMem = MemoryStats.getProcessMemory(appContext, info.pid);
				if(memMap.containsKey(info.packageName)) {
					procMem += memMap.get(info.packageName);
				} else {
					apps.add(info);
				}

				memMap.put(info.packageName, procMem);
			}
		} else {
			// Older systems: scan the process directories under /proc
			File proc = new File("/proc");
			// Entries whose names are numbers are process ids; other names fail the parse below
			// and are skipped.
			File[] files = proc.listFiles();
			PackageManager pm = appContext.getPackageManager();
			HashMap<String, Integer> pkgMap = new HashMap<>();

			for(int index = 0; index < files.length; ++index) {
				File file = files[index];
				if(file.isDirectory()) {
					int pid;
					try {
						pid = Integer.parseInt(file.getName());
					} catch (NumberFormatException e) {
						continue;
					}

					try {
						ProcessInfo process = new ProcessInfo(pid);
						if(process.uid < 1000 || process.uid > 9999) {
							// Process names containing a colon are an app's private subprocesses
							// and are skipped. So are packages with no launch intent; the
							// remaining checks match the filter used on N and later.
							if(!process.name.contains(":")) {
								Intent launchIntent = pm.getLaunchIntentForPackage(process.getPackageName());
								if(launchIntent != null) {
									if(process.uid >= 10000 && !process.getPackageName().contains("com.google") && !process.getPackageName().contains("com.android") && !process.getPackageName().startsWith("android") && !process.getPackageName().equals(appContext.getPackageName())) {
										AppInfo appInfo = new AppInfo();
										appInfo.pid = pid;
										appInfo.packageName = process.getPackageName();
										appInfo.uid = process.uid;
										int procMem = MemoryStats.getProcessMemory(appContext, process.pid);
										if(pkgMap.containsKey(appInfo.packageName)) {
											procMem += pkgMap.get(appInfo.packageName);
										} else {
											apps.add(appInfo);
										}

										pkgMap.put(appInfo.packageName, procMem);
									}
								}
							}
						}
					} catch (ProcessInfo.ProcessParseException e) {
						// Processes that ProcessInfo cannot parse are skipped silently, while read
						// errors are logged and skipped.
						;
					} catch (IOException e) {
						Logger.e("AppTaskUtils", String.format("Error reading from /proc/%d.", pid));
					}
				}
			}

			for(AppInfo appInfo : apps) {
				appInfo.memory = pkgMap.get(appInfo.packageName);
			}
		}

		Collections.sort(apps, byMemoryComparator);
		runningApps.clear();
		runningApps.addAll(apps);
		return runningApps;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;
		// A BitmapDrawable hands back its own bitmap rather than a copy. Other drawables are drawn
		// onto a new ARGB_8888 bitmap at their intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}else if (drawable instanceof PictureDrawable) {
			PictureDrawable pictureDrawable = (PictureDrawable) drawable;
			bitmap = Bitmap.createBitmap(
				pictureDrawable.getIntrinsicWidth(),
				pictureDrawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawPicture(pictureDrawable.getPicture());
		} else {
			// Intrinsic sizes are -1 for drawables with no fixed size, so both sides are raised to
			// at least 1 before createBitmap.
			int width = drawable.getIntrinsicWidth();
			// 取 drawable 的长宽
			width = width > 0 ? width : 1;
			int height = drawable.getIntrinsicHeight();
			height = height > 0 ? height : 1;

			// 建立对应 bitmap
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// 建立对应 bitmap 的画布
			Canvas canvas = new Canvas(bitmap);
			// Bounds are set to the canvas size so the whole drawable is scaled into the new
			// bitmap.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			// 把 drawable 内容画到画布中
			drawable.draw(canvas);
		}
		return bitmap;
	}



	/**
	 * Units step by 1024. For example, 512 gives 512B, 1536 gives 1.50KB and 3145728 gives 3.00MB;
	 * only the byte case prints no decimals.
	 */
	public static String formatSize(long size) {

		StringBuilder sb = new StringBuilder();
		if (size < 1024) {
			sb.append(size).append("B");
		} else if (size < 1048576) {
			double m = divideToDouble(size, 1024L);
			sb.append(formatDouble(m)).append("KB");
		} else if (size < 1073741824) {
			double m = divideToDouble(size, 1048576L);
			sb.append(formatDouble(m)).append("MB");
		} else {
			double m = divideToDouble(size, 1073741824L);
			sb.append(formatDouble(m)).append("GB");
		}

		return sb.toString();
	}

	public static String formatDouble(double d)
	{
		// Formats with the default locale, so the decimal separator may be a comma.
		return String.format("%.2f", d);
	}

	public static double divideToDouble(long number1, long number2) {
		double result;
		result = (double) number1 / number2;
		return result;
	}

	public static List<AppInfo> getLauncherApps(Context context, PackageManager manager) {
		List<AppInfo> launcherApps = new ArrayList<>();

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = manager.queryIntentActivities(intent, 0);

		for (ResolveInfo info : apps) {
			ApplicationInfo applicationInfo = info.activityInfo.applicationInfo;
			// Skips system apps and this app itself.
			if ((applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) || applicationInfo.packageName.equals(context.getPackageName())) {
				continue;
			}
			AppInfo a = new AppInfo();
			a.applicationInfo = applicationInfo;
			// A null label becomes an empty string so byNameComparator can compare it.
			a.label = applicationInfo.loadLabel(manager) == null ? "" : applicationInfo.loadLabel(manager).toString();
			launcherApps.add(a);
		}
		Collections.sort(launcherApps, byNameComparator);

		return launcherApps;
	}

	public static final Comparator<AppInfo> byNameComparator = new Comparator<AppInfo>() {
		public int compare(AppInfo lhs, AppInfo rhs) {
			return compareByName(lhs, rhs);
		}

		public int compareByName(AppInfo lhs, AppInfo rhs) {
			if (lhs == rhs)
				return 0;
			// Case-insensitive, so "apple" and "Apple" sort together.
			return lhs.label.compareToIgnoreCase(rhs.label);
		}
	};

	public static final Comparator<AppInfo> byMemoryComparator = new Comparator<AppInfo>() {
		public int compare(AppInfo lhs, AppInfo rhs) {
			return compareByMemory(lhs, rhs);
		}

		public int compareByMemory(AppInfo lhs, AppInfo rhs) {
			if (lhs == rhs)
				return 0;
			// The arguments are swapped to give descending order; for example, an app with 50
			// sorts before one with 20.
			return Integer.compare(rhs.memory, lhs.memory);
		}
	};
}
