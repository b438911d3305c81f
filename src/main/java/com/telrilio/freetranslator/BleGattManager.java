/*
 * Keeps one Bluetooth LE link to a device address and turns its notifications into listener calls.
 * A link starts either from connect() or from a scan begun by start() that finds the stored
 * address. The GATT callback then follows a fixed chain: the connected state starts service
 * discovery, discovered services request a 64-byte MTU, and the MTU result enables notifications
 * on up to three characteristics spaced 1500 ms apart. The connected and connecting flags, the
 * gatt handle and deviceAddress are shared by the public methods and both callbacks. A
 * disconnected state clears the flags, tells the listener and calls connect() again with the
 * stored address.
 */
package com.telrilio.freetranslator;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import java.util.UUID;

import translator.AppLog;

/**
 * Callers normally go through getInstance, so the public methods and both callbacks below share
 * the link fields of that one object.
 */
public class BleGattManager{
	private Context context;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private String deviceAddress;
	private BluetoothDevice device;
	private BluetoothGatt gatt;
	/**
	 * Created on the first getInstance call and kept for the life of the process, together with
	 * the Context passed that first time; later calls ignore their Context argument.
	 */
	private static BleGattManager instance;
	/**
	 * Set on STATE_CONNECTED and cleared on a disconnected state or by disconnect(). While it is
	 * set, connect() only repeats onConnected; while it is clear, setLedEnabled and
	 * subscribeCharacteristics do nothing.
	 */
	private boolean connected = false;
	/**
	 * True from a connectGatt call until the next state change. While it is set, the scan callback
	 * skips a matching device, so repeated advertisements do not start another attempt while one
	 * is pending.
	 */
	public boolean connecting = false;
	/**
	 * Most paths check this for null, but connect() and the disconnected-state branch call it
	 * directly, so setListener must come before connecting.
	 */
	private BleListener listener;
	/**
	 * Made with the no-argument constructor, so it posts to the Looper of the thread that built
	 * the manager, and the staggered subscription steps run there.
	 */
	private Handler handler;
	
	public interface BleListener{
		public void onDataReceived();
		public void disconnect();
		public void onConnected();
		public void onConnecting();
		/**
		 * byPeople is 0 or 1 depending on which of two characteristics sent the event; isDown is 1
		 * for the value 1,1,1 and 0 for 1,1,2.
		 */
		public void onButtonEvent(int byPeople,int isDown);
	}
	
	/**
	 * Synchronized so that two threads calling at the same moment cannot each build an instance.
	 */
	public static synchronized BleGattManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleGattManager(context);
        }
        return instance;
    }
	
	public BleGattManager(Context context) {
        this.context = context;
        initBluetooth(context);
    }
	
	/**
	 * Returns false, leaving bluetoothAdapter null, when the system offers no Bluetooth service or
	 * adapter; connect(), start() and stop() check for that null. The handler is created only
	 * once, so a repeat call keeps the same one.
	 */
	private boolean initBluetooth(Context context) {
         if(bluetoothManager==null){
        	bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        	if(bluetoothManager==null){
        		return false;
        	}
         }
         bluetoothAdapter = bluetoothManager.getAdapter();
         if (bluetoothAdapter == null) {
             return false;
         }
         if (handler == null) {
        	 handler = new Handler();
         }
         return true;
    }
    
    /**
     * Enabling takes two steps. setCharacteristicNotification only turns on local delivery to
     * gattCallback, and the write to the configuration descriptor asks the device itself to start
     * sending. The descriptor write completes asynchronously, which is why callers space these
     * calls out.
     */
    private void enableNotification(BluetoothGattCharacteristic gattCharacteristic){
		boolean enabled = false;
		BluetoothGattDescriptor clientConfig = gattCharacteristic.getDescriptor(CHARACTERISTIC_DESCRIPTOR_UUID);
		final int charaProp = gattCharacteristic.getProperties();
       enabled = gatt.setCharacteristicNotification(gattCharacteristic, true);
        boolean isNotify = false;
        byte[] descvalue = null;
		// check characteristic property  
		isNotify = (charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0;
		boolean isIndicat = (charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0; 
			
		// A characteristic that supports both notify and indicate gets notify, because that test
		// comes first.
		if(isNotify){  
            descvalue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;  
		}else if(isIndicat){  
           descvalue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;  
		}
		clientConfig.setValue(descvalue);
		gatt.writeDescriptor(clientConfig); 
		// The logged flag is the local setCharacteristicNotification result; the outcome of the
		// descriptor write is not awaited.
		AppLog.log("TAG",gattCharacteristic.getUuid().toString()+"通知订阅成功"+enabled);
     }
    
    /**
     * Descriptor looked up on each subscribed characteristic and written with the notify or
     * indicate value.
     */
    private static final UUID CHARACTERISTIC_DESCRIPTOR_UUID = UUID
    .fromString("00002902-0000-1000-8000-00805f9b34fb"); // 通知
    
    /**
     * Returns true once the attempt has begun, not once the link is up; the outcome arrives
     * through gattCallback. The stored deviceAddress is what the scan callback matches and what a
     * disconnect reconnects to.
     */
    public boolean connect(String address) {
        if(connected){
        	this.listener.onConnected();
        	return  true;
        }
        if (bluetoothAdapter == null || address == null) {
            this.listener.disconnect();                   
            return false;
        }
        AppLog.log("TAG", "需要连接的蓝牙地址"+address);
        deviceAddress=address;
        context.getPackageManager();
        AppLog.log("TAG", "有权限正在扫描"+address);
        if(listener!=null){
        	listener.onConnecting();
        }
        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);  
        // Any older gatt is closed first, so only one client connection object is held at a time.
        if(gatt!=null){
        	disconnect();
        }
    	 // autoConnect false makes this a direct connection attempt rather than a background wait
    	 // for the device.
    	 gatt=device.connectGatt(context,false, gattCallback);
    	 connecting=true;
        return true;
        
    }
    /**
     * Clears connected, then disconnects and closes the current gatt and drops the reference, so
     * the next connect builds a fresh one. Returns false only when there is no adapter or no gatt;
     * exceptions from the Bluetooth calls are printed and still yield true.
     */
    public boolean disconnect() {
        if (bluetoothAdapter == null || gatt == null) {           
            return false;
        }
         if (gatt == null) {            
             return false;
         }
         try { 
        	 connected=false;
        	 gatt.disconnect();
        	 gatt.close();
             gatt = null;  
             
         }catch(Exception e) {
        	 e.printStackTrace();  
         }
         return true;
    }
	// The LED is switched by a write to the connected device.
	public void setLedEnabled(boolean enabled) {
		if(connected){
			writeEmptyCharacteristic(enabled);
		}
	}
	// Looks for the device; scanCallback connects when it sees deviceAddress.
	public void start() {
		if (bluetoothAdapter == null) {
			return;
		}
		bluetoothAdapter.startLeScan(scanCallback);
	}
	/**
	 * Ends any scan first and then closes the current link.
	 */
	public void stop() {
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
		disconnect();
	}
    public void setListener(BleListener listener) {
        this.listener = listener;
    }
    /**
     * Called from onMtuChanged once the MTU request has been answered, and does nothing without an
     * open, connected gatt. Worked timing: rx is enabled at once, tx 1500 ms later and battery
     * 1500 ms after tx, so about 3000 ms after the call.
     */
    public void subscribeCharacteristics() {
    	
    	if(gatt==null || !connected){
    		return;
    	}
    	 
		 BluetoothGattCharacteristic  rxcharaCter = null;
         BluetoothGattCharacteristic  txcharaCter = null;
         BluetoothGattCharacteristic  batterycharaCter = null;
         
	 	 rxcharaCter = gatt.getService(UUID.fromString("")).getCharacteristic(UUID.fromString(""));
         txcharaCter = gatt.getService(UUID.fromString("")).getCharacteristic(UUID.fromString(""));
         batterycharaCter = gatt.getService(UUID.fromString("")).getCharacteristic(UUID.fromString(""));
         if(rxcharaCter!=null){
        	 AppLog.log("TAG","");
        	 enableNotification(rxcharaCter);
		 }
          
		 // Final copies, because the anonymous Runnables below can only capture effectively final
		 // locals.
		 final BluetoothGattCharacteristic txCharacteristic_=txcharaCter;
	 	final BluetoothGattCharacteristic batteryCharacteristic_=batterycharaCter;
		handler.postDelayed(new Runnable() {
         	 
             @Override
             public void run() {
                 // A missing tx characteristic does not stop the battery step from being
                 // scheduled.
                 if (txCharacteristic_ != null) {
                	 enableNotification(txCharacteristic_);
                 }
                 if (batteryCharacteristic_!= null) {
                	 // One descriptor write at a time: the battery one follows later.
                	 handler.postDelayed(new Runnable() {
                	     @Override
                	     public void run() {
                	         enableNotification(batteryCharacteristic_);
                	     }
                	 }, 1500);
                 }

             }
         }, 1500);
    }
    /**
     * Writes a zero-length value to one characteristic; isDown appears only in the log line.
     */
    public void writeEmptyCharacteristic(boolean isDown) {
    	if(gatt!=null){
          BluetoothGattCharacteristic characteristic = gatt.getService(UUID.fromString("")).getCharacteristic(UUID.fromString(""));
          characteristic.setValue(new byte[]{});
          
          AppLog.log("TAG",""+isDown+">>>"+characteristic.getValue().length);
          gatt.writeCharacteristic(characteristic);
    	}
    }
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
    	
    	@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic) {
		 	AppLog.log("TAG",""+characteristic.getValue()[0]+characteristic.getValue()[1]+characteristic.getValue()[2]);
		 	// Characteristics are told apart by whether the upper-cased UUID string contains a
		 	// fragment. The branches are tried in order, so the first match wins.
		 	if(characteristic.getUuid().toString().toUpperCase().indexOf("")>-1){
		 		// Only the exact value 1,1,1 produces onDataReceived; any other value on this
		 		// characteristic is dropped.
		 		if(characteristic.getValue()[0]==1&&characteristic.getValue()[1]==1&&characteristic.getValue()[2]==1&&listener!=null){
		 			listener.onDataReceived();
		 		}
		 	}else if(characteristic.getUuid().toString().toUpperCase().indexOf("")>-1){
		 		// Example: 01 01 01 gives onButtonEvent(0,1), 01 01 02 gives onButtonEvent(0,0),
		 		// and any other third byte is ignored.
		 		if(characteristic.getValue()[0]==1&&characteristic.getValue()[1]==1&&characteristic.getValue()[2]==1){
		 			if(listener!=null){
			 			listener.onButtonEvent(0,1);
			 		}
		 		}else if(characteristic.getValue()[0]==1&&characteristic.getValue()[1]==1&&characteristic.getValue()[2]==2){
		 			if(listener!=null){
			 			listener.onButtonEvent(0,0);
			 		}
		 		}
		 	}else if(characteristic.getUuid().toString().toUpperCase().indexOf("")>-1){
		 		// Uses the same byte patterns as the previous branch but reports them with
		 		// byPeople 1.
		 		if(characteristic.getValue()[0]==1&&characteristic.getValue()[1]==1&&characteristic.getValue()[2]==1){
		 			if(listener!=null){
			 			listener.onButtonEvent(1,1);
			 		}
		 		}else if(characteristic.getValue()[0]==1&&characteristic.getValue()[1]==1&&characteristic.getValue()[2]==2){
		 			if(listener!=null){
			 			listener.onButtonEvent(1,0);
			 		}
		 		}
		 	}
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			AppLog.log("TAG","onConnectionStateChangeble"+status+">>>"+newState);
			// The service discovery started here is the first link in the chain that ends with
			// subscriptions. Scanning stops because the device has been reached.
			if(newState==BluetoothGatt.STATE_CONNECTED){
					connected=true;
				    
					BleGattManager.this.gatt.discoverServices();
					
					AppLog.log("TAG","");
    		    	connecting=false;
    		    	bluetoothManager.getAdapter().stopLeScan(scanCallback);
			}else if(newState==BluetoothGatt.STATE_DISCONNECTED){
				AppLog.log("TAG","");
				connecting=false;
				connected=false;
				listener.disconnect();
				connect(deviceAddress);
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			// Keeps the callback's gatt as the current one before subscribing. This runs whatever
			// the MTU status is, so subscription also follows a refused MTU request.
			BleGattManager.this.gatt = gatt;  
			BleGattManager.this.subscribeCharacteristics();
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// The listener hears onConnected here, before notifications are enabled; a failed
			// discovery reports nothing.
			if(status == BluetoothGatt.GATT_SUCCESS){
				gatt.requestMtu(64);
				AppLog.log("TAG",""); 
		        if(listener!=null){
		        	listener.onConnected();
		        }
		    }
		}
    };
    /**
     * Connects to the first advertisement whose address equals deviceAddress while no attempt is
     * pending.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		
		@Override
		public void onLeScan(final BluetoothDevice scannedDevice, int rssi, byte[] scanRecord) {
			AppLog.log("TAG",""+scannedDevice.getAddress()+":"+scannedDevice.getName());
			if(scannedDevice.getAddress().equals(deviceAddress)&&!connecting){
	    		    	 // Scanning stops before connecting, so later advertisements cannot
	    		    	 // trigger more attempts.
	    		    	 bluetoothManager.getAdapter().stopLeScan(scanCallback);
	    		    	 device=scannedDevice;
	    				 AppLog.log("TAG",""+scannedDevice.getAddress());
	    				 if (device != null) {
	    					 if (gatt != null) {            
	    						 disconnect();
	    				     }
           	                 gatt = device.connectGatt(context, false, gattCallback);  
           	                 connecting=true;  
	    				 }
    			     }
		}
	};
}
