/*
 * Wraps one HTTP request and its reply. The caller initializes the job with a name and a target,
 * then calls Download or PostFile, which fills the shared request and posts the job to
 * httputils2service's SubmitJob. Later, Complete records the task id, which is the name of the
 * saved reply in the service's cache folder, and raises JobDone on the target. GetString,
 * GetInputStream and Release all read that id, so they work only after Complete has run.
 */
package com.callaren.bubbler.lite;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4h.okhttp.OkHttpClientWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * One HTTP request: httputils2service runs it and saves the reply under the task id, then the job
 * is handed back to its target's JobDone.
 */
public class httpjob extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so every instance shares one sub table; it is loaded by reflection on the first
     * innerInitialize and reused after that.
     */
    private static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "com.callaren.bubbler.lite.httpjob");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
        }
        // This runs on every initialize, not only the first one, so _class_globals clears the
        // name, target and task id each time.
        ba.raiseEvent2(null, true, "class_globals", false);
    }

 public Common __c = null;
public String _jobname = "";
public boolean _success = false;
public String _username = "";
public String _password = "";
public String _errormessage = "";
public Object _target = null;
public String _taskid = "";
public OkHttpClientWrapper.OkHttpRequest _req = null;
public OkHttpClientWrapper.OkHttpResponse _response = null;
public String  _class_globals() throws Exception{
_jobname = "";
_success = false;
_username = "";
_password = "";
_errormessage = "";
_target = null;
_taskid = "";
// A new request object is made here, so each Initialize starts with an empty request before
// Download or PostFile fills it.
_req = new OkHttpClientWrapper.OkHttpRequest();
return "";
}
/**
 * The reply is handed to the JobDone sub of the target module or class instance.
 */
public String  _initialize(BA _ba,String _name,Object _targetmodule) throws Exception{
innerInitialize(_ba);
_jobname = _name;
_target = _targetmodule;
return "";
}
public String  _download(String _link) throws Exception{
_req.InitializeGet(_link);
// The call is delayed, so the job reaches the service after the current sub returns; the service
// receives the job itself as its argument.
Common.CallSubDelayed2(ba,(Object)(httputils2service.getObject()),"SubmitJob",this);
return "";
}
/**
 * Posts the whole file as the request body.
 */
public String  _postfile(String _link,String _dir,String _filename) throws Exception{
File.InputStreamWrapper _in = File.OpenInput(_dir,_filename);
// The whole file is read into memory as the body, and the stream is closed only after that read
// succeeds.
_req.InitializePost2(_link,_in.getObject().readAllBytes());
_in.Close();
Common.CallSubDelayed2(ba,(Object)(httputils2service.getObject()),"SubmitJob",this);
return "";
}
public OkHttpClientWrapper.OkHttpRequest  _getrequest() throws Exception{
return _req;
}
public String  _complete(int _id) throws Exception{
// The numeric id becomes the file name in the cache folder, for example 7 gives "7"; JobDone is
// also raised as a delayed call.
_taskid = BA.NumberToString(_id);
Common.CallSubDelayed2(ba,_target,"JobDone",this);
return "";
}
/**
 * Deletes the saved reply.
 */
public String  _release() throws Exception{
// Works only after Complete has set _taskid; before that the name is the empty string.
File.Delete(httputils2service._cachedir,_taskid);
return "";
}
public String  _getstring() throws Exception{
return File.GetText(httputils2service._cachedir,_taskid);
}
public File.InputStreamWrapper  _getinputstream() throws Exception{
return File.OpenInput(httputils2service._cachedir,_taskid);
}
/**
 * Always answers SubNotFound, so subs are reached only through the reflection table.
 */
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
