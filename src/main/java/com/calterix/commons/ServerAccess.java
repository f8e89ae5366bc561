/*
 * Sends student-portal requests to a JSON web service over HTTP POST and turns each reply into a
 * ResponseDO. Each public request method fills one request data object, serializes it with Gson
 * and hands the JSON to getResponseObject, which appends a service name to
 * ConstantCodes.WEB_SERVICE_URL, posts the body as UTF-8 and parses the reply with Gson. Most
 * service names are used by a pair of methods: one sends course, batch or registration number, and
 * a FromId variant sends only an id. The class keeps no instance state, so its methods may be
 * called in any order. Exceptions are caught and reach callers only as a null return, so callers
 * must check for null.
 */
package com.calterix.commons;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calterix.dataobject.Id_Request_Object;
import com.calterix.dataobject.PostCBDO;
import com.calterix.dataobject.PostLoginDO;
import com.calterix.dataobject.PostMessageDO;
import com.calterix.dataobject.PostMsgDO;
import com.calterix.dataobject.PostRCBDO;
import com.calterix.dataobject.ResponseDO;

public class ServerAccess {

	private static final String WS_NAMESPACE = "http://tempuri.org/";

	/**
	 * Unwraps a JSON array that arrived quoted as a string by deleting the double quote just
	 * before an opening bracket and the one just after a closing bracket. For example, \"[1,2]\"
	 * loses its leading quote at the first bracket check and its trailing quote at the second,
	 * leaving [1,2]. Every matching occurrence is replaced, not only those at the ends, and a null
	 * argument throws NullPointerException at the first contains call.
	 */
	public static String replaceResultToString(String result)
	{
		if(result.contains("\""))
		{
			result = result.replace("\"", "\"");
		}

		// Removes every quote that directly precedes an opening bracket, so arrays nested deeper
		// in the text are unwrapped as well.
		if(result.contains("\"["))
		{
			result = result.replace("\"[", "[");
		}

		// Removes every quote that directly follows a closing bracket; with the step above, this
		// turns \"[...]\" into [...].
		if(result.contains("]\""))
		{
			result = result.replace("]\"", "]");
		}

		if(result.contains("\"["))
		{
			result = result.replace("\"[", "[");
		}

		return result;

	}

	/**
	 * Posts the user name and password to VerifyLogin and returns the parsed reply. A null result
	 * means the request failed or the reply could not be read, not necessarily that the
	 * credentials were rejected; any rejection is reported inside the ResponseDO.
	 */
	public ResponseDO checkAuthenticateStudent(String user_name, String passowrd)
	{
		ResponseDO responseDO = null;
		try
		{
			PostLoginDO postLoginDO;
			postLoginDO = new PostLoginDO();
			postLoginDO.setUserName(user_name);
			postLoginDO.setPassword(passowrd);
			Gson gson = new Gson();
			String jsonString = gson.toJson(postLoginDO);
			// The cast is needed because getResponseObject takes a raw Class and returns Object;
			// it cannot fail here, since Gson builds an instance of the class passed in.
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"VerifyLogin",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}

	/**
	 * Posts to ForgetPassword with the user_name argument stored in the request's email field
	 * together with the role. The password and user name fields are left unset, so plain Gson
	 * omits them from the JSON if they are null.
	 */
	public ResponseDO forgetPassword(String user_name, String role)
	{
		ResponseDO responseDO = null;
		try
		{
			PostLoginDO postLoginDO;
			postLoginDO = new PostLoginDO();
			postLoginDO.setEmailId(user_name);
			postLoginDO.setRole(role);
			Gson gson = new Gson();
			String jsonString = gson.toJson(postLoginDO);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"ForgetPassword",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}

	/**
	 * Asks GetStudent for one student by numeric id. Like every FromId method, it sends an
	 * Id_Request_Object whose id is a string.
	 */
	public ResponseDO getStudentFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			// The id travels as text, for example 42 becomes "42".
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetStudent",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}


	/**
	 * Sends course and batch to GetTimeTable; getTimetableFromId below posts to the same service
	 * with an id instead.
	 */
	public ResponseDO getTimeTable(String course, String batch)
	{
		ResponseDO responseDO = null;
		try
		{
			PostCBDO  objectPostCB= new PostCBDO();
			objectPostCB.setBatch(batch);
			objectPostCB.setCourse(course);

			Gson gson = new Gson();
			String jsonString = gson.toJson(objectPostCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetTimeTable",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Same GetTimeTable service as getTimeTable, but the body carries only the id.
	 */
	public ResponseDO getTimetableFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetTimeTable",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}


	/**
	 * Sends course, batch and registration number to GetAttendance in a PostRCBDO.
	 */
	public ResponseDO getAttendance(String course, String batch, String reg_no)
	{
		ResponseDO responseDO = null;
		try
		{
			PostRCBDO  objectPostRCB= new PostRCBDO();
			objectPostRCB.setBatch(batch);
			objectPostRCB.setCourse(course);
			objectPostRCB.setRegNo(reg_no);



			Gson gson = new Gson();
			String jsonString = gson.toJson(objectPostRCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetAttendance",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Id-only request to the same GetAttendance service.
	 */
	public ResponseDO getAttendenceFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetAttendance",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}



	/**
	 * Sends the from_to value to GetMsgSent; getMessageFromId posts to the same service with an
	 * id.
	 */
	public ResponseDO getMessageList(String from_to)
	{
		ResponseDO responseDO = null;
		try
		{
			PostMsgDO postMsgDO;
			postMsgDO = new PostMsgDO();
			postMsgDO.setMsgFromTo(from_to);
			Gson gson = new Gson();
			String jsonString = gson.toJson(postMsgDO);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetMsgSent",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Id-only request to GetMsgSent.
	 */
	public ResponseDO getMessageFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetMsgSent",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}


	/**
	 * Sends only the registration number to GetMessage.
	 */
	public ResponseDO getAlertList(String reg_no)
	{
		ResponseDO responseDO = null;
		try
		{
			PostRCBDO  objectPostRCB= new PostRCBDO();
			objectPostRCB.setRegNo(reg_no);

			// Unlike the other methods, this Gson serializes null fields, so the unset course and
			// batch are sent as explicit JSON nulls instead of being omitted.
			Gson gson = new GsonBuilder().serializeNulls().create();
			String jsonString = gson.toJson(objectPostRCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetMessage",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Fetches one alert from GetMessage by id and message type; deleteAlert sends the same two
	 * fields to DeleteMessage.
	 */
	public ResponseDO getAlertFromId(int id, String msg_type)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			idObject.setMsgType(msg_type);
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetMessage",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Sends id and message type to DeleteMessage; the returned ResponseDO, or null on failure, is
	 * the only outcome reported.
	 */
	public ResponseDO deleteAlert(int id,String msg_type)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			idObject.setMsgType(msg_type);
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"DeleteMessage",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}

	/**
	 * Posts an empty body to GetLibBooks. There is no try block here because getResponseObject
	 * already catches its own exceptions and returns null.
	 */
	public ResponseDO getLibBooksList()
	{
		return (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetLibBooks","",ResponseDO .class);
	}
	/**
	 * Same GetLibBooks service as getLibBooksList, but with an id in the body instead of an empty
	 * one.
	 */
	public ResponseDO getLibBooksFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetLibBooks",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Sends course and batch to GetAssignment.
	 */
	public ResponseDO getAssignmentsDetails(String course,String batch)
	{
		ResponseDO responseDO = null;
		try
		{
			PostCBDO  objectPostCB= new PostCBDO();
			objectPostCB.setBatch(batch);
			objectPostCB.setCourse(course);

			Gson gson = new Gson();
			String jsonString = gson.toJson(objectPostCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetAssignment",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Id-only request to GetAssignment.
	 */
	public ResponseDO getAssignmentFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetAssignment",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Sends course and batch to GetNotes.
	 */
	public ResponseDO getNotesDetails(String course,String batch)
	{
		ResponseDO responseDO = null;
		try
		{
			PostCBDO  objectPostCB= new PostCBDO();
			objectPostCB.setBatch(batch);
			objectPostCB.setCourse(course);

			Gson gson = new Gson();
			String jsonString = gson.toJson(objectPostCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetNotes",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Id-only request to GetNotes.
	 */
	public ResponseDO getNotesFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetNotes",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Sends course, batch and registration number to GetFeesCollection.
	 */
	public ResponseDO getFeesCollection(String course,String batch,String reg_no)
	{
		ResponseDO responseDO = null;
		try
		{
			PostRCBDO  objectPostRCB= new PostRCBDO();
			objectPostRCB.setBatch(batch);
			objectPostRCB.setCourse(course);
			objectPostRCB.setRegNo(reg_no);
			Gson gson = new Gson();
			String jsonString = gson.toJson(objectPostRCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetFeesCollection",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Id-only request to GetFeesCollection.
	 */
	public ResponseDO getFeesCollectionFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetFeesCollection",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}

	/**
	 * Sends course and batch to GetExamTimeTable.
	 */
	public ResponseDO getExamTTDetails(String course,String batch)
	{
		ResponseDO responseDO = null;
		try
		{
			PostCBDO  objectPostCB= new PostCBDO();
			objectPostCB.setBatch(batch);
			objectPostCB.setCourse(course);

			Gson gson = new Gson();
			String jsonString = gson.toJson(objectPostCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetExamTimeTable",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Id-only request to GetExamTimeTable.
	 */
	public ResponseDO getExamTTFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetExamTimeTable",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}

	/**
	 * Sends course, batch and registration number to GetResult.
	 */
	public ResponseDO getStudentResult(String course,String batch,String reg_no)
	{
		ResponseDO responseDO = null;
		try
		{
			PostRCBDO  objectPostRCB= new PostRCBDO();
			objectPostRCB.setBatch(batch);
			objectPostRCB.setCourse(course);
			objectPostRCB.setRegNo(reg_no);
			Gson gson = new Gson();
			String jsonString = gson.toJson(objectPostRCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetResult",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Id-only request to GetResult.
	 */
	public ResponseDO getStudentResultFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetResult",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}


	/**
	 * Sends course, batch and registration number to GetLibIssueBooksReturn.
	 */
	public ResponseDO getIssueBookReturnDetails(String course,String batch,String reg_no)
	{
		ResponseDO responseDO = null;
		try
		{

			PostRCBDO  objectPostRCB= new PostRCBDO();
			objectPostRCB.setBatch(batch);
			objectPostRCB.setCourse(course);
			objectPostRCB.setRegNo(reg_no);
			Gson gson = new Gson();
			String jsonString = gson.toJson(objectPostRCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetLibIssueBooksReturn",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Id-only request to GetLibIssueBooksReturn.
	 */
	public ResponseDO getIssueBookReturnFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetLibIssueBooksReturn",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}

	/**
	 * Sends course, batch and registration number to GetHostelFees.
	 */
	public ResponseDO getHostelFeesCollection(String course,String batch,String reg_no)
	{
		ResponseDO responseDO = null;
		try
		{

			PostRCBDO  objectPostRCB= new PostRCBDO();
			objectPostRCB.setBatch(batch);
			objectPostRCB.setCourse(course);
			objectPostRCB.setRegNo(reg_no);
			Gson gson = new Gson();
			String jsonString = gson.toJson(objectPostRCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetHostelFees",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Id-only request to GetHostelFees.
	 */
	public ResponseDO getHostelFeesCollectionFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetHostelFees",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Sends only the course to GetEventMaster. Because plain Gson omits null fields, batch and
	 * registration number are left out of the JSON rather than sent as null, in contrast with
	 * getAlertList.
	 */
	public ResponseDO getEventDetails(String course)
	{
		ResponseDO responseDO = null;
		try
		{  
			PostRCBDO  objectPostRCB= new PostRCBDO();
			objectPostRCB.setCourse(course);
			Gson gson = new Gson();
			String jsonString = gson.toJson(objectPostRCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetEventMaster",jsonString,ResponseDO .class); 
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Id-only request to GetEventMaster.
	 */
	public ResponseDO getEventDetailsFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetEventMaster",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Sends course, batch and registration number to GetTransportFees.
	 */
	public ResponseDO getTransportFeesCollection(String course,String batch,String reg_no)
	{
		ResponseDO responseDO = null;
		try
		{
			PostRCBDO  objectPostRCB= new PostRCBDO();
			objectPostRCB.setBatch(batch);
			objectPostRCB.setCourse(course);
			objectPostRCB.setRegNo(reg_no);
			Gson gson = new Gson();
			String jsonString = gson.toJson(objectPostRCB);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetTransportFees",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Id-only request to GetTransportFees.
	 */
	public ResponseDO getTransportFeesCollectionFromId(int id)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(String.valueOf(id));
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetTransportFees",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Serializes the caller's PostMessageDO unchanged and posts it to ReplyMessage, so the caller
	 * must fill every field the service needs.
	 */
	public ResponseDO sendReplyMessage(PostMessageDO postMessageDO)
	{
		ResponseDO responseDO = null;
		try
		{

			Gson gson = new Gson();
			String jsonString = gson.toJson(postMessageDO);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"ReplyMessage",jsonString,ResponseDO .class); 
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Posts the registration number to GetLeastTable as the id field. Unlike the FromId methods,
	 * the string is passed through without conversion.
	 */
	public ResponseDO getLeast(String reg_no)
	{
		ResponseDO responseDO = null;
		try
		{
			Id_Request_Object idObject = new Id_Request_Object();
			idObject.setId(reg_no);
			Gson gson = new Gson();
			String jsonString = gson.toJson(idObject);
			responseDO = (ResponseDO)getResponseObject(ConstantCodes.WEB_SERVICE_URL,"GetLeastTable",jsonString,ResponseDO .class); 	
		}
		catch(Exception e){
		}
		return responseDO;
	}
	/**
	 * Performs one blocking POST and parses the reply into an instance of objectClass. Returns
	 * null if the URL is malformed, the connection fails, the server answers with an error status,
	 * or the reply is not valid JSON for that class. Callers cast the Object result to the class
	 * they passed in.
	 */
	public Object getResponseObject(String url, String serviceName,String postBody, Class objectClass) 
	{
		Object responseDO = null;


		try
		{
			// The service name is appended directly to the base URL with no separator added, so
			// the base must already end with whatever separator the service expects.
			HttpURLConnection connection = (HttpURLConnection) new URL(url + serviceName).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			// Writing the body and closing the stream must come before getInputStream, which sends
			// the request and waits for the response.
			OutputStream out = connection.getOutputStream();
			out.write(postBody.getBytes("UTF-8"));
			out.close();
			// For an HTTP error status, getInputStream throws an IOException, which the catch
			// below turns into a null result.
			Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
			// Gson maps JSON fields onto objectClass by field name; JSON fields the class does not
			// declare are ignored.
			responseDO = new Gson().fromJson(reader, objectClass);
			reader.close();
		}
		catch(Exception e){
		}
		// Still null if any step above threw.
		return responseDO;
	}

}
