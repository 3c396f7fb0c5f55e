/*
 * Holds rooms keyed by integer id in a SparseArray. It decides which DeviceManage devices belong
 * to a room by comparing each device's group id with the room id. Room id 0 stands for unassigned
 * devices. getRooms and getListRooms remove any entry under key 0 before reading, and getListRooms
 * appends a separate room 0 whose name comes from a string resource. saveRooms replaces all rooms
 * and marks the data as loaded. addRoom and updateRoom store the Room that RoomIcon returns, not
 * the one passed in.
 */
package io.xlink.home.manage;

import android.util.Log;
import android.util.SparseArray;

import io.xlink.home.R;
import io.xlink.home.entity.Device;
import io.xlink.home.entity.Room;
import io.xlink.home.icon.RoomIcon;
import io.xlink.home.model.SmartHomeApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class RoomManage {
    private static RoomManage instance;
    private SparseArray<Room> roomMap = new SparseArray<>();
    private boolean isData = false;

    private RoomManage() {

    }

    public void setData(boolean isData) {
        this.isData = isData;
    }

    public static RoomManage getInstance() {
        if (instance == null) {
            instance = new RoomManage();
        }
        return instance;
    }

    public boolean getIsData() {
        return isData;
    }

    private static final String LOG_TAG = "RoomManage";

    private void Log(String str) {
        Log.i(LOG_TAG, str);
    }

    public SparseArray<Room> getRooms() {
        // Changes the shared map, so a room saved under id 0 is lost on the first call.
        roomMap.remove(0);
        return roomMap;
    }

    public ArrayList<Room> getListRooms() {
        ArrayList<Room> rooms = new ArrayList<Room>();
        roomMap.remove(0);
        for (int j = 0; j < roomMap.size(); j++) {
            rooms.add(roomMap.valueAt(j));
        }

        Room room = new Room();
        room.setId(0);
        // Reads the name through the current activity, so that activity must be set when this is
        // called. The room 0 entry is always last in the list.
        room.setName(SmartHomeApplication.getInstance().getCurrentActivity().getString(R.string.NO_DISTRIBUTE));
        rooms.add(room);

        return rooms;
    }

    /**
     * Relies on Device.equals through ArrayList.contains. Like getRoomDevice, it leaves out ptype
     * "4" and "5" devices, and each call also resets stale group ids as a side effect.
     */
    public boolean isRoom(int roomID, Device dev) {
        return getRoomDevice(roomID).contains(dev);
    }

    /**
     * An unknown id gives false without scanning the rooms; a known id is looked up twice.
     */
    public boolean isRoom(int roomID, String devid) {
        return DeviceManage.getInstance().inquireIDgetDevice(devid) != null
                ? getRoomDevice(roomID).contains(DeviceManage.getInstance().inquireIDgetDevice(devid)) : false;
    }

    public Room getRoom(int id) {
        return roomMap.get(id);
    }

    public void clear() {
        isData = false;
        roomMap.clear();
        instance = null;
    }

    public void saveRooms(Room[] rooms) {
        if (rooms != null) {
            roomMap.clear();
            for (Room room : rooms) {
                addRoom(room);
            }
            isData = true;
            Log("saveRooms→rooms添加成功！");
        } else {
            Log("saveRooms→rooms==null");
        }
    }

    /**
     * Returns an empty list until DeviceManage holds its data. As a side effect, any device whose
     * group id matches no stored room is moved to group 0, for example a device in group 7 after
     * room 7 was removed.
     */
    public ArrayList<Device> getRoomDevice(int roomID) {
        ArrayList<Device> ds = new ArrayList<>();
        if (DeviceManage.getInstance().isData()) {
            Iterator<Map.Entry<String, Device>> iter = DeviceManage.getInstance().getDes().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Device> entry = iter.next();
                int id = entry.getValue().getGroupid();
                if (id == roomID) {
                    // Devices with ptype "4" or "5" are left out of this list, but
                    // getContentTRoomDevice includes them.
                    if (!entry.getValue().getPtype().equals("4") && !entry.getValue().getPtype().equals("5"))
                        ds.add(entry.getValue());
                } else {
                    // devices pointing to a room that no longer exists fall back to "unassigned"
                    if (roomMap.get(id) == null) {
                        entry.getValue().setGroupid(0);
                    }
                }
            }
        }
        return ds;
    }

    /**
     * Same scan as getRoomDevice, but it keeps every ptype and changes no group id.
     */
    public ArrayList<Device> getContentTRoomDevice(int roomID) {
        ArrayList<Device> ds = new ArrayList<>();
        if (DeviceManage.getInstance().isData()) {
            Iterator<Map.Entry<String, Device>> iter = DeviceManage.getInstance().getDes().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Device> entry = iter.next();
                int id = entry.getValue().getGroupid();
                if (id == roomID) {
                    ds.add(entry.getValue());
                }
            }
        }
        return ds;
    }

    public void addRoom(Room room) {
        // For a room without an icon string, the default images are set and the room is stored.
        // The put that follows then replaces it with the RoomIcon result under the same key.
        if (room.getIcon() == null || room.getIcon().equals("")) {
            room.setNotSelectedImage(R.drawable.scene_default_choosed);
            room.setNotSelectedImage(R.drawable.scene_default_unchoosed);
            roomMap.put(room.getId(), room);
        }
        roomMap.put(room.getId(), RoomIcon.getInstance().getRoomIcon(room));
    }

    public void removeRoom(Room room) {
        roomMap.remove(room.getId());
    }

    public void removeRoom(int id) {
        roomMap.remove(id);
    }

    /**
     * SparseArray.put alone would already replace an existing key, so this leaves exactly one
     * entry per id.
     */
    public void updateRoom(Room room) {
        roomMap.remove(room.getId());
        roomMap.put(room.getId(), RoomIcon.getInstance().getRoomIcon(room));
    }
}
