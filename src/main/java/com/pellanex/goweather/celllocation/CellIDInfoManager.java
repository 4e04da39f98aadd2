/*
 * Reads the device's current serving cell from the telephony service and turns it into a list of
 * CellIDInfo records for location lookup. For a GSM cell the first record carries country code,
 * network code, cell id, area code and radio type, followed by one record per neighbouring cell;
 * for a CDMA cell the list holds a single record. Null is returned when there is no cell location
 * or it is of another type.
 */
package com.pellanex.goweather.celllocation;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.ArrayList;
import java.util.List;

public class CellIDInfoManager {
	public ArrayList<CellIDInfo> getCellIDInfo(Context context){
		TelephonyManager manager;
		manager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Passing 0 as the event mask registers a listener for no events.
		manager.listen(new PhoneStateListener(), 0);
		ArrayList<CellIDInfo> cellIDInfos=new ArrayList<CellIDInfo>();
		android.telephony.CellLocation cellLocation=manager.getCellLocation();
		if(cellLocation==null){
			cellIDInfos=null;
			return cellIDInfos;
		}
		if(cellLocation instanceof GsmCellLocation){
			GsmCellLocation gsmCellLocation=(GsmCellLocation)cellLocation;
			int locationAreaCode=gsmCellLocation.getLac();
			String networkOperator=manager.getNetworkOperator();
			CellIDInfo cell=new CellIDInfo();
			// The operator string is split by position, for example "12345" gives country code
			// "123" and network code "45"; shorter or null strings leave both codes empty.
			if(networkOperator!=null&&networkOperator.length()>=5){
				cell.mobileCountryCode=networkOperator.substring(0, 3);
				cell.mobileNetworkCode=networkOperator.substring(3,5);
			}else{
				cell.mobileCountryCode="";
				cell.mobileNetworkCode="";	
			}
			cell.cellId=gsmCellLocation.getCid();
			cell.locationAreaCode=locationAreaCode;
			cell.radioType="gsm";
			cellIDInfos.add(cell);
			List<NeighboringCellInfo> cellInfos=manager.getNeighboringCellInfo();
			if(cellInfos!=null){
				int size=cellInfos.size();
				for(int i=0;i<size;i++){
					// Neighbour records get only a cell id and the serving cell's area code; their
					// codes and radio type are not set here.
					cell=new CellIDInfo();
					cell.cellId=cellInfos.get(i).getCid();
					cell.locationAreaCode=locationAreaCode;
					cellIDInfos.add(cell);
				}
			}
		}else if(cellLocation instanceof CdmaCellLocation){
			CdmaCellLocation cdmacellLocation=(CdmaCellLocation)cellLocation;
			// For CDMA the base station id stands in as the cell id and the network id as the area
			// code.
			int cellId=cdmacellLocation.getBaseStationId();			
			int locationAreaCode=cdmacellLocation.getNetworkId();
			CellIDInfo cell=new CellIDInfo();
			cell.cellId=cellId;
			cell.locationAreaCode=locationAreaCode;
			String networkOperator=manager.getNetworkOperator();
			if(networkOperator!=null&&networkOperator.length()>=5){
				cell.mobileCountryCode=manager.getNetworkOperator().substring(0,3);
				cell.mobileNetworkCode=manager.getNetworkOperator().substring(3,5);
			}else{
				cell.mobileCountryCode="";
				cell.mobileNetworkCode="";
			}
			cell.radioType="cdma";
			cellIDInfos.add(cell);
		}else{
			cellIDInfos=null;
		}
		return cellIDInfos;
	}

}
