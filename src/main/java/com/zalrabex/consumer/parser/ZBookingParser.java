/*
 * Turns booking-slot responses into ZProviderSlot, ZSlot and ZDateSlot models, and builds the JSON
 * bodies for slot and rate-card queries. Slot times arrive as 24-hour HHMM strings such as "1430".
 * getSlot and getServiceSlots drop slots with no capacity and, when a cutoff time is given, slots
 * at or before it; getDisplayTime renders the kept times as 12-hour labels. getDateSlotArrayList
 * applies the cutoff only to the date matching the server's current day, normalises each date to
 * midnight with getTime, and omits dates left with no slots. Parse failures are logged and become
 * null results.
 */
package com.zalrabex.consumer.parser;

import com.zalrabex.consumer.model.ZDateSlot;
import com.zalrabex.consumer.model.ZProviderSlot;
import com.zalrabex.consumer.views.ZLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZBookingParser {

    /**
     * Missing numeric fields come back as 0 from optLong and optInt; only a body that is not a
     * JSON object yields null.
     */
    public static ZProviderSlot getProviderServiceInfo(String response) {
        ZProviderSlot slot = null;

        try {
            slot = new ZProviderSlot();
            JSONObject object = new JSONObject(response);
            slot.setNowServerUTCTime(object.optLong("nowServerUTCTime"));
            slot.setDisabledServerUTCTime(object.optLong("disabledTillUTCTime"));
            slot.setTotalServiceSlotDays(object.optInt("totalSvcSlotDays"));
        } catch (JSONException e) {
            ZLogger.showError("ZBookingParser", "getProviderServiceInfo: " + e.getMessage());
            slot = null;
        }

        return slot;
    }

    /**
     * beforeTimeSlot 0 keeps every slot with positive capacity. Any other value also requires the
     * slot time to be later than it, so with 1200 a "1200" slot is dropped and "1230" is kept.
     * Returns null when "slots" is absent or empty or the body is malformed, and an empty list
     * when no slot passes. A non-numeric "time" throws NumberFormatException, which is not caught
     * here.
     */
    public static List<ZSlot> getServiceSlots(String response, int beforeTimeSlot) {
        ZSlot slot = null;
        try {
            JSONObject object = new JSONObject(response);
            JSONArray serviceSlotArray = object.optJSONArray("slots");
            if ((null != serviceSlotArray) && (serviceSlotArray.length() > 0)) {
                List<ZSlot> serviceSlotList = new ArrayList<ZSlot>();
                for (int index = 0; index < serviceSlotArray.length(); index++) {
                    JSONObject jsonObject = serviceSlotArray.getJSONObject(index);
                    // With a zero cutoff getSlot never returns null, so only capacity needs
                    // checking.
                    if (beforeTimeSlot == 0) {
                        if (jsonObject.optInt("capacity") > 0) {
                            slot = getSlot(jsonObject, 0);
                            serviceSlotList.add(slot);
                        }
                    } else {
                        int slotTime = Integer.parseInt(jsonObject.optString("time"));
                        if (jsonObject.optInt("capacity") > 0) {
                            if (beforeTimeSlot < slotTime) {
                                slot = new ZSlot();
                                slot.setCapacity(jsonObject.optInt("capacity"));
                                slot.setTime(getDisplayTime(slotTime));
                                slot.setTimeSlot(Integer.parseInt(jsonObject.optString("time")));
                                serviceSlotList.add(slot);
                            }
                        }
                    }
                }
                return serviceSlotList;
            }
        } catch (JSONException e) {
            ZLogger.showError("ZBookingParser", "getServiceSlots: " + e.getMessage());
        }
        return null;
    }

    /**
     * Converts HHMM to a 12-hour label, padding minutes below 10 with a zero. For example, 0 gives
     * "12:00 AM", 45 gives "12:45 AM", 930 gives "9:30 AM" and 1205 gives "12:05 PM", while 1430
     * becomes 230 and then "2:30 PM".
     */
    private static String getDisplayTime(int slotTime) {
        String displaySlot;
        if (slotTime == 0) {
            displaySlot = "12:00 AM";
        } else if ((slotTime >= 1200) && (slotTime < 1300)) {
            int minute = slotTime % 100;
            int hour = slotTime / 100;
            if (minute > 0) {
                displaySlot = hour + (minute < 10 ? ":0" : ":") + minute + " PM";
            } else {
                displaySlot = hour + ":00 PM";
            }
        } else if (slotTime >= 1300) {
            if (slotTime != 1200) {
                slotTime = slotTime - 1200;
            }
            int minute = slotTime % 100;
            int hour = slotTime / 100;
            if (minute > 0) {
                displaySlot = hour + (minute < 10 ? ":0" : ":") + minute + " PM";
            } else {
                displaySlot = hour + ":00 PM";
            }
        } else if (slotTime < 100) {
            int minute = slotTime % 100;
            if (minute > 0) {
                displaySlot = "12" + (minute < 10 ? ":0" : ":") + minute + " AM";
            } else {
                displaySlot = "12:00 AM";
            }
        } else {
            int minute = slotTime % 100;
            int hour = slotTime / 100;
            if (minute > 0) {
                displaySlot = hour + (minute < 10 ? ":0" : ":") + minute + " AM";
            } else {
                displaySlot = hour + ":00 AM";
            }
        }
        return displaySlot;
    }

    /**
     * Returns null when a non-zero cutoff is not earlier than the slot time. A zero cutoff accepts
     * every slot, including one at "0".
     */
    private static ZSlot getSlot(JSONObject jsonObject, int beforeTimeSlot) {
        ZSlot slot;
        int slotTime = Integer.parseInt(jsonObject.optString("time"));
        if ((beforeTimeSlot < slotTime) || (beforeTimeSlot == 0)) {
            slot = new ZSlot();
            slot.setCapacity(jsonObject.optInt("capacity"));
            slot.setTimeSlot(slotTime);
            slot.setTime(getDisplayTime(slotTime));
        } else {
            slot = null;
        }
        return slot;
    }

    /**
     * Expects a JSON array of objects, each holding a "date" in milliseconds and a "slots" array.
     * Entries that are not objects are skipped. An object without "slots" makes getJSONArray
     * throw, and the whole result becomes null.
     */
    public static ArrayList<ZDateSlot> getDateSlotArrayList(String response, long nowServerUTCTime, int beforeTimeSlot) {
        ZSlot slot;
        ArrayList<ZDateSlot> dateArrayList = null;
        ArrayList<ZSlot> serviceSlotList;
        try {
            JSONArray dateSlotArray = new JSONArray(response);
            dateArrayList = new ArrayList<ZDateSlot>();
            for (int index = 0; index < dateSlotArray.length(); index++) {
                ZDateSlot dateSlot = new ZDateSlot();
                JSONObject dateObject = dateSlotArray.optJSONObject(index);
                if (null != dateObject) {
                    long slotDate = getTime(dateObject.optLong("date"));

                    Calendar currentDate = Calendar.getInstance();
                    currentDate.setTimeInMillis(nowServerUTCTime);

                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(slotDate);

                    // Only the day of year is compared, in the default time zone. On the matching
                    // date, slots at or before beforeTimeSlot are dropped; on other dates, every
                    // slot with capacity is kept.
                    boolean isCurrentDate = (date.get(Calendar.DAY_OF_YEAR) == currentDate
                        .get(Calendar.DAY_OF_YEAR));
                    dateSlot.setSlotDate(slotDate);
                    JSONArray serviceSlotArray = dateObject.getJSONArray("slots");
                    serviceSlotList = new ArrayList<ZSlot>();
                    for (int timeIndex = 0; timeIndex < serviceSlotArray.length(); timeIndex++) {
                        JSONObject jsonObject = serviceSlotArray.getJSONObject(timeIndex);
                        if (jsonObject.optInt("capacity") > 0) {
                            if (isCurrentDate) {
                                slot = getSlot(jsonObject, beforeTimeSlot);
                            } else {
                                slot = getSlot(jsonObject, 0);
                            }
                            if (null != slot) {
                                serviceSlotList.add(slot);
                            }
                        }
                    }
                    // Dates with no remaining slots are left out, so the result may be an empty
                    // list.
                    if ((serviceSlotList != null) && (serviceSlotList.size() > 0)) {
                        dateSlot.setSlotArrayList(serviceSlotList);
                        dateArrayList.add(dateSlot);
                    }

                }
            }
        } catch (JSONException e) {
            ZLogger.showError("ZBookingParser", "getProviderServiceInfo: " + e.getMessage());
            dateArrayList = null;
        }
        return dateArrayList;
    }

    /**
     * Moves the instant to midnight of its day in the default time zone. Dividing and multiplying
     * by 1000 also clears the milliseconds, so a remainder of 456 ms becomes 000.
     */
    private static long getTime(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        timeInMillis = calendar.getTimeInMillis() / 1000 * 1000;
        return timeInMillis;
    }


    /**
     * Builds the {provider, service, date} body for a single-day slot query, passing the date
     * string unchanged.
     */
    public static JSONObject getProviderServiceSlotByDate(String providerId, String serviceId, String date) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("provider", providerId);
            object.put("service", serviceId);
            object.put("date", date);
        } catch (JSONException e) {
            ZLogger.showError("ZBookingParser", "getProviderServiceSlotByDate: " + e.getMessage());
            object = null;
        }
        return object;
    }

    /**
     * Same shape as the single-day body, but with "startDate" and "endDate" in place of "date".
     */
    public static JSONObject getProviderServiceSlotByDateRange(String providerId, String serviceId,
                                                               String startDate, String endDate) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("provider", providerId);
            object.put("service", serviceId);
            object.put("startDate", startDate);
            object.put("endDate", endDate);
        } catch (JSONException e) {
            ZLogger.showError("ZBookingParser", "getProviderServiceSlotByDateRange: " + e.getMessage());
            object = null;
        }
        return object;

    }

    public static JSONObject getProviderServiceRateCard(String providerId, String serviceId) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("provider", providerId);
            object.put("service", serviceId);
        } catch (JSONException e) {
            ZLogger.showError("ZBookingParser", "getProviderServiceSlotByDate: " + e.getMessage());
            object = null;
        }
        return object;
    }

    /**
     * Reads "ratecard" from the first element of a JSON array. An empty array or a malformed body
     * gives null, and a first element without the key gives an empty string.
     */
    public static String getRateCardContent(String response) {
        String rateCardContent = null;
        try {
            JSONArray jsonArray = new JSONArray(response);
            JSONObject object = jsonArray.getJSONObject(0);
            rateCardContent = object.optString("ratecard");
        } catch (JSONException e) {
            ZLogger.showError("ZBookingActivity", "" + e.getMessage());
        }
        return rateCardContent;
    }
}
