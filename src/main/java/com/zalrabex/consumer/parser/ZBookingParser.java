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

    public static List<ZSlot> getServiceSlots(String response, int timeSlotInMilli) {
        ZSlot slot = null;
        try {
            JSONObject object = new JSONObject(response);
            JSONArray serviceSlotArray = object.optJSONArray("slots");
            if ((null != serviceSlotArray) && (serviceSlotArray.length() > 0)) {
                List<ZSlot> serviceSlotList = new ArrayList<ZSlot>();
                for (int index = 0; index < serviceSlotArray.length(); index++) {
                    JSONObject jsonObject = serviceSlotArray.getJSONObject(index);
                    if (timeSlotInMilli == 0) {
                        if (jsonObject.optInt("capacity") > 0) {
                            slot = getSlot(jsonObject, 0);
                            serviceSlotList.add(slot);
                        }
                    } else {
                        int milli = Integer.parseInt(jsonObject.optString("time"));
                        if (jsonObject.optInt("capacity") > 0) {
                            if (timeSlotInMilli < milli) {
                                slot = new ZSlot();
                                slot.setCapacity(jsonObject.optInt("capacity"));
                                String time = getTimerSlot(milli);
                                slot.setTime(time);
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

    private static String getTimerSlot(int milli) {
        String displaySlot;
        if (milli == 0) {
            displaySlot = "12:00 AM";
        } else if ((milli >= 1200) && (milli < 1300)) {
            int minute = milli % 100;
            int hour = milli / 100;
            if (minute > 0) {
                displaySlot = hour + (minute < 10 ? ":0" : ":") + minute + " PM";
            } else {
                displaySlot = hour + ":00 PM";
            }
        } else if (milli >= 1300) {
            if (milli != 1200) {
                milli = milli - 1200;
            }
            int minute = milli % 100;
            int hour = milli / 100;
            if (minute > 0) {
                displaySlot = hour + (minute < 10 ? ":0" : ":") + minute + " PM";
            } else {
                displaySlot = hour + ":00 PM";
            }
        } else if (milli < 100) {
            int minute = milli % 100;
            if (minute > 0) {
                displaySlot = "12" + (minute < 10 ? ":0" : ":") + minute + " AM";
            } else {
                displaySlot = "12:00 AM";
            }
        } else {
            int minute = milli % 100;
            int hour = milli / 100;
            if (minute > 0) {
                displaySlot = hour + (minute < 10 ? ":0" : ":") + minute + " AM";
            } else {
                displaySlot = hour + ":00 AM";
            }
        }
        return displaySlot;
    }

    private static ZSlot getSlot(JSONObject jsonObject, int timeSlotInMilli) {
        ZSlot slot;
        int milli = Integer.parseInt(jsonObject.optString("time"));
        if ((timeSlotInMilli < milli) || (timeSlotInMilli == 0)) {
            slot = new ZSlot();
            slot.setCapacity(jsonObject.optInt("capacity"));
            slot.setTimeSlot(milli);
            String time = getTimerSlot(milli);
            slot.setTime(time);
        } else {
            slot = null;
        }
        return slot;
    }

    public static ArrayList<ZDateSlot> getDateSlotArrayList(String response, long timeSlot, int timeSlotInMilli) {
        ZSlot slot;
        ArrayList<ZDateSlot> dateArrayList = null;
        ArrayList<ZSlot> serviceSlotList;
        try {
            JSONArray dateSlotarray = new JSONArray(response);
            dateArrayList = new ArrayList<ZDateSlot>();
            for (int index = 0; index < dateSlotarray.length(); index++) {
                ZDateSlot dateSlot = new ZDateSlot();
                JSONObject dateObject = dateSlotarray.optJSONObject(index);
                if (null != dateObject) {
                    long dateInString = getTime(dateObject.optLong("date"));

                    Calendar currentDate = Calendar.getInstance();
                    currentDate.setTimeInMillis(timeSlot);

                    Calendar date = Calendar.getInstance();
                    date.setTimeInMillis(dateInString);

                    boolean isCurrentDate = (date.get(Calendar.DAY_OF_YEAR) == currentDate
                        .get(Calendar.DAY_OF_YEAR));
                    dateSlot.setSlotDate(dateInString);
                    JSONArray serviceSlotArray = dateObject.getJSONArray("slots");
                    serviceSlotList = new ArrayList<ZSlot>();
                    for (int timeIndex = 0; timeIndex < serviceSlotArray.length(); timeIndex++) {
                        JSONObject jsonObject = serviceSlotArray.getJSONObject(timeIndex);
                        if (jsonObject.optInt("capacity") > 0) {
                            if (isCurrentDate) {
                                slot = getSlot(jsonObject, timeSlotInMilli);
                            } else {
                                slot = getSlot(jsonObject, 0);
                            }
                            if (null != slot) {
                                serviceSlotList.add(slot);
                            }
                        }
                    }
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

    private static long getTime(long timeInMillis) {
        Calendar buyTimeCal = Calendar.getInstance();
        buyTimeCal.setTimeInMillis(timeInMillis);
        buyTimeCal.set(Calendar.HOUR_OF_DAY, 0);
        buyTimeCal.set(Calendar.MINUTE, 0);
        buyTimeCal.set(Calendar.SECOND, 0);
        long mUSBuyTimestamp = buyTimeCal.getTimeInMillis();
        timeInMillis = mUSBuyTimestamp / 1000 * 1000;
        return timeInMillis;
    }


    public static JSONObject getProviderServiceSlotByDate(String providerServiceId, String serviceId, String date) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("provider", providerServiceId);
            object.put("service", serviceId);
            object.put("date", date);
        } catch (JSONException e) {
            ZLogger.showError("ZBookingParser", "getProviderServiceSlotByDate: " + e.getMessage());
            object = null;
        }
        return object;
    }

    public static JSONObject getProviderServiceSlotByDateRange(String providerServiceAreaId, String serviceId,
                                                               String startDate, String endDate) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("provider", providerServiceAreaId);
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
