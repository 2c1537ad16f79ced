/*
 * Routes socket commands through a session for each endpoint, keyed throughout as ip_port, and
 * sends a command only once KeyCache holds a session id for its server ip and port. submitCommand
 * either hands the command to the socket pool and tracks it in the send map, or parks it in the
 * suspend map and starts one session request, which is kept in the wait map and in
 * getSessionStatus. When KeyCache notifies this observer with the endpoint key, update resubmits
 * the parked commands for that endpoint. Send results, replies and session outcomes go to a
 * CommandReceivedHandler built on the main looper, while a RunnableTimeOut posted 5000 ms ahead
 * checks the maps for as long as any of them holds work. init must run before submitCommand, and
 * release stops everything so that a fresh init can follow.
 */
package com.velrivik.tsmart.tcp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.ReceiveDataCallback;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.velrivik.lib.mina.socket.impl.MinaSocketFactory;
import com.velrivik.tsmart.interfaces.ICommand;
import com.velrivik.tsmart.interfaces.ICommandReceive;
import com.velrivik.tsmart.interfaces.ServerDataCallback;
import com.velrivik.tsmart.tcp.entity.Command;
import com.velrivik.tsmart.tcp.entity.RequestConfig;
import com.velrivik.tsmart.tcp.other.CmdUtil;
import com.velrivik.tsmart.tcp.other.KeyCache;
import com.velrivik.tsmart.tcp.receive.CommandReceivedHandler;
import com.velrivik.tsmart.tcp.receive.impl.RunnableProgressMessage;
import com.velrivik.tsmart.tcp.send.ICommandManager;
import com.velrivik.tsmart.tcp.send.impl.RunnableGetSession;
import com.velrivik.tsmart.tcp.send.impl.RunnableSendCommand;
import com.velrivik.tsmart.tcp.send.impl.RunnableTimeOut;
import com.velrivik.tsmart.utils.MyLogger;
import com.velrivik.tsmart.utils.TbThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.SSLContext;

public class CommandManager implements ICommandManager, Observer, TcpConnectCallback, ReceiveDataCallback {
    private static CommandManager manager;
    private String companyId;
    /**
     * Maps an endpoint key ip_port to its in-flight session request; an entry blocks a second
     * request for the same endpoint until update, updateSessionStatus or onTcpDisConnect removes
     * it.
     */
    private Map<String, ICommand> getSessionStatus;
    private boolean init;
    private Handler mHandler;
    /**
     * All three command maps are keyed by serial and stay null until init: send holds commands
     * handed to the socket, suspend holds commands waiting for a session, and wait holds session
     * requests.
     */
    private Map<String, ICommand> mCommandsSend;
    private Map<String, ICommand> mCommandsSuspend;
    private Map<String, ICommand> mCommandsWait;
    private Context mContext;
    /**
     * Listeners keyed by ip_port; registering again for the same endpoint replaces the earlier
     * listener.
     */
    private Map<String, TcpConnectCallback> mTcpConnectCallback;
    /**
     * Holds the lang value passed to init, which goes into each session request.
     */
    private String source;
    private RunnableTimeOut timeoutRunnable;
    private boolean startCheckoutTimeout = false;
    /**
     * Given the main looper when it is constructed, so its messages are handled on that looper's
     * thread.
     */
    private CommandReceivedHandler mReceivedHandler = new CommandReceivedHandler(Looper.getMainLooper());

    private CommandManager() {
        this.timeoutRunnable = new RunnableTimeOut();
        Handler handler = new Handler(Looper.getMainLooper());
        this.mHandler = handler;
        this.mTcpConnectCallback = new HashMap<>(0);
    }

    /**
     * Creates the single instance on first use; the method is package-private, so only classes in
     * this package can reach it.
     */
    static CommandManager getInstance() {
        if (manager == null) {
            synchronized (CommandManager.class) {
                if (manager == null) {
                    manager = new CommandManager();
                }
            }
        }
        return manager;
    }

    @Override
    public void setTcpConnectCallback(String ip, int port, TcpConnectCallback connectCallback) {
        this.mTcpConnectCallback.put(ip + "_" + port, connectCallback);
    }

    @Override
    public IMinaSocket getMinaSocket() {
        return MinaSocketFactory.getMinaSocket();
    }

    @Override
    public Map<String, ICommand> getSendCommands() {
        return this.mCommandsSend;
    }

    @Override
    public Map<String, ICommand> getWaitCommands() {
        return this.mCommandsWait;
    }

    @SuppressLint({"UseSparseArrays"})
    void init(Context context, String lang, String companyId, SSLContext sslContext) {
        if (!hasInit()) {
            this.init = true;
            this.mContext = context;
            this.companyId = companyId;
            this.source = lang;
            // Hashtable synchronizes each single get, put and remove; walks over the maps are
            // guarded separately by the synchronized methods and the block in update.
            this.mCommandsSend = new Hashtable<>(0);
            this.mCommandsSuspend = new Hashtable<>(0);
            this.mCommandsWait = new Hashtable<>(0);
            this.getSessionStatus = new Hashtable<>(0);
            // The socket layer is set up with the SSL context, and this object becomes its payload
            // processor and connect callback, so received bytes arrive at progressMessage and
            // connection events at onTcpConnect and onTcpDisConnect.
            MinaSocketFactory.init(5000, 10000, sslContext);
            getMinaSocket().setProcessPayload(this);
            getMinaSocket().setConnectCallback(this);
            // Observing KeyCache is how update learns that an endpoint's session id has arrived.
            KeyCache.instance().addObserver(this);
            // All maps were just created and are empty, so this call schedules nothing; the first
            // submitCommand starts the timeout cycle.
            checkTimeout();
        }
    }

    /**
     * Drops a pending timeout check with its flag, so that the next init checks timeouts again.
     */
    void release() {
        // Passing null removes every pending callback, including the timeout check and any delayed
        // session-id removal posted by onTcpDisConnect.
        this.mHandler.removeCallbacksAndMessages(null);
        this.startCheckoutTimeout = false;
        this.init = false;
        KeyCache.instance().release();
        // The maps are null if init never ran, so in that case the heartbeat stop and the clears
        // are skipped.
        if (this.mCommandsSuspend != null) {
            CommandFactory.getHeartbeatManager().stop();
            this.mCommandsSuspend.clear();
            this.mCommandsSend.clear();
            this.mCommandsWait.clear();
            this.getSessionStatus.clear();
        }
        this.mTcpConnectCallback.clear();
    }

    @Override
    public synchronized void submitCommand(ICommand command) {
        // Throws the same IllegalArgumentException for a null command and for an uninitialized
        // manager.
        if (!hasInit() || command == null) {
            throw new IllegalArgumentException("uninitialized");
        }
        // A serial of -1 asks for a fresh serial, which then keys the command in whichever map it
        // enters.
        if ("-1".equals(command.getSerial())) {
            command.setSerial(CommandFactory.getSerialManager().getSerial());
        }
        boolean sessionId = KeyCache.instance().hasServerSessionId(command.getRequestConfig().getServerIp(), command.getRequestConfig().getServerPort());
        MyLogger.commLog().i("submitCommand--sessionId:" + sessionId + "--currentThread---" + command.getRequestConfig().getServerIp());
        // Without a session, the command is parked by serial and a session request starts for its
        // endpoint, unless one is already in flight.
        if (!sessionId) {
            this.mCommandsSuspend.put(command.getSerial(), command);
            getSessionId(command.getIp(), command.getPort());
        } else {
            // Tracked in the send map so that replies and the timeout check can find it by serial.
            TbThreadPool.getInstance().submitSocketTask(new RunnableSendCommand(command));
            this.mCommandsSend.put(command.getSerial(), command);
        }
        // Schedules a timeout check if none is pending, now that a map holds work.
        checkTimeout();
    }

    @Override
    public void updateSessionStatus(String ip, int port) {
        if (hasInit()) {
            // Clearing the entry lets the next suspended command for this endpoint start a new
            // session request.
            this.getSessionStatus.remove(ip + "_" + port);
        }
    }

    @Override
    public ICommand removeWaitCommand(String serial) {
        if (hasInit()) {
            return this.mCommandsWait.remove(serial);
        }
        return null;
    }

    @Override
    public synchronized List<ICommand> removeSuspendCommand(String ip, int port) {
        List<ICommand> result = new ArrayList<>();
        Iterator<Map.Entry<String, ICommand>> iterator = this.mCommandsSuspend.entrySet().iterator();
        String key = ip + "_" + port;
        MyLogger.commLog().i("removeSuspendCommand:" + key);
        while (iterator.hasNext()) {
            Map.Entry<String, ICommand> entry = iterator.next();
            ICommand command = entry.getValue();
            // Matches by the endpoint in the command's request config, the same key that update
            // and removeCommand use.
            if (key.equals(getSuspendCommandKey(command))) {
                iterator.remove();
                result.add(entry.getValue());
            }
        }
        return result;
    }

    @Override
    public ICommand removeSendCommand(String serial) {
        if (hasInit()) {
            return this.mCommandsSend.remove(serial);
        }
        return null;
    }

    @Override
    public ICommand removeSuspendCommand(String serial) {
        if (hasInit()) {
            // Scans the values for a matching serial and returns the first match, or null when
            // nothing matches or the manager is uninitialized.
            Iterator<Map.Entry<String, ICommand>> iterator = this.mCommandsSuspend.entrySet().iterator();
            while (iterator.hasNext()) {
                ICommand command = iterator.next().getValue();
                if (command.getSerial().equals(serial)) {
                    iterator.remove();
                    return command;
                }
            }
            return null;
        }
        return null;
    }

    @Override
    public void onCommandSend(ICommand command, int type) {
        if (hasInit()) {
            MyLogger.commLog().i("onCommandSendOver:" + command.getSendResult() + "==" + command.getCmd());
            // Type 1 reports only failed sends, those with a non-zero result, to the session path;
            // type 3 splits by command code, where 0 is the code getSessionId gives session
            // requests; every other type goes to the send path.
            if (type == 1) {
                if (command.getSendResult() != 0) {
                    this.mReceivedHandler.sendMsgSession(command);
                }
            } else if (type == 3) {
                if (command.getCmd() == 0) {
                    this.mReceivedHandler.sendMsgSession(command);
                } else {
                    this.mReceivedHandler.sendMsgSend(command);
                }
            } else {
                this.mReceivedHandler.sendMsgSend(command);
            }
        }
    }

    private void getSessionId(String host, int port) {
        String url = host + "_" + port;
        MyLogger.commLog().i("getSessionId--ip_port:" + url + "==" + this.getSessionStatus.containsKey(url));
        // A request already in flight for this endpoint makes this call a no-op, and the suspended
        // command waits for that session instead.
        if (!this.getSessionStatus.containsKey(url)) {
            ICommand command = new Command();
            command.setCmd(0);
            command.setJsonObject(CmdUtil.rkCmd(this.mContext, this.source, this.companyId));
            command.setCmdType(0);
            // The same object is later found by endpoint in update or onTcpDisConnect, and by its
            // serial in the wait map.
            this.getSessionStatus.put(url, command);
            command.setSerial(CommandFactory.getSerialManager().getSerial());
            this.mCommandsWait.put(command.getSerial(), command);
            // The session request uses a local-only config with a 30000 ms timeout, pointed at the
            // requested endpoint.
            command.setRequestConfig(RequestConfig.getOnlyLocalConfig());
            command.getRequestConfig().setTimeoutTime(30000);
            command.getRequestConfig().setServerIp(host);
            command.getRequestConfig().setServerPort(port);
            TbThreadPool.getInstance().submitSocketTask(new RunnableGetSession(command, false));
        }
    }

    @Override
    public void onProgressMessage(ICommandReceive command) {
        MyLogger.commLog().i("onProgressMessage:" + command.getResult() + "==" + command.getCmd());
        // Replies that arrive after release are logged but dropped.
        if (hasInit()) {
            this.mReceivedHandler.sendMsgRec(command);
        }
    }

    @Override
    public void onTimeoutCheckOver() {
        // Clearing the flag first lets checkTimeout schedule the next run; when all maps are
        // empty, the cycle stops until the next submit.
        this.startCheckoutTimeout = false;
        checkTimeout();
    }

    @Override
    public void update(Observable o, Object arg) {
        MyLogger.commLog().i("update session:" + arg + "==" + Thread.currentThread().getId());
        if (hasInit() && arg != null) {
            // arg carries the endpoint key ip_port; that endpoint's session request is done, so it
            // leaves both the status map and the wait map.
            ICommand command = this.getSessionStatus.remove(arg.toString());
            if (command != null) {
                this.mCommandsWait.remove(command.getSerial());
            }
            // The lock is held for the whole walk, and the nested submitCommand call, which is
            // synchronized on the same object, re-enters it.
            synchronized (this) {
                Iterator<Map.Entry<String, ICommand>> iterator = this.mCommandsSuspend.entrySet().iterator();
                while (iterator.hasNext()) {
                    ICommand suspendCommand = iterator.next().getValue();
                    String key = getSuspendCommandKey(suspendCommand);
                    if (arg.toString().equals(key)) {
                        Log.i("test", "session222");
                        // A session now exists for this endpoint, so the resubmitted command takes
                        // the send path into the send map, and iterator.remove then drops it from
                        // the suspend map.
                        submitCommand(suspendCommand);
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void onTcpConnect(String server, int port) {
        Log.i("test", "onTcpConnect:" + server + "==hasInit：" + hasInit());
        // Unlike onTcpDisConnect, this forwards the event without checking init.
        TcpConnectCallback back = this.mTcpConnectCallback.get(server + "_" + port);
        if (back != null) {
            back.onTcpConnect(server, port);
        }
    }

    @Override
    public void onTcpDisConnect(final String server, final int port) {
        Log.i("test", "onTcpDisConnect:" + server + "==hasInit：" + hasInit());
        if (hasInit()) {
            // The session id is removed 1000 ms later on the main handler; if release runs first,
            // the removal is dropped.
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyCache.instance().removeSessionId(server, port);
                }
            }, 1000L);
            // A session request in flight for this endpoint fails with send result 259 and goes to
            // the session path, which frees the endpoint for a new request.
            ICommand iCommand = this.getSessionStatus.remove(server + "_" + port);
            if (iCommand != null) {
                iCommand.setSendResult(259);
                this.mReceivedHandler.sendMsgSession(iCommand);
            }
            TcpConnectCallback callback = this.mTcpConnectCallback.get(server + "_" + port);
            if (callback != null) {
                callback.onTcpDisConnect(server, port);
            }
        }
    }

    /**
     * At most one timeout check is pending at a time; the flag resets when RunnableTimeOut ends in
     * onTimeoutCheckOver or release drops the check, and each check runs 5000 ms later while any map
     * is non-empty.
     */
    void checkTimeout() {
        if (hasInit() && !this.startCheckoutTimeout) {
            if (this.mCommandsSend.isEmpty() && this.mCommandsSuspend.isEmpty() && this.mCommandsWait.isEmpty()) {
                this.startCheckoutTimeout = false;
                return;
            }
            this.startCheckoutTimeout = true;
            this.mHandler.postDelayed(this.timeoutRunnable, 5000L);
        }
    }

    private String getSuspendCommandKey(ICommand command) {
        // Builds the endpoint key from the request config, matching the ip_port keys of
        // getSessionStatus and the keys KeyCache passes to update.
        return command.getRequestConfig().getServerIp() + "_" + command.getRequestConfig().getServerPort();
    }

    private boolean hasInit() {
        return this.init;
    }

    @Override
    public void progressMessage(byte[] object, String server, int port) {
        // Moves handling of the received bytes off the calling thread onto the JSON task pool, and
        // the runnable gets this manager to report back to.
        TbThreadPool.getInstance().submitJsonTask(new RunnableProgressMessage(object, server, port, this));
    }

    @Override
    public void addDataCallback(ServerDataCallback commandReceive) {
        CommandReceivedHandler commandReceivedHandler = this.mReceivedHandler;
        if (commandReceivedHandler != null) {
            commandReceivedHandler.addDataCallback(commandReceive);
        }
    }

    @Override
    public void disconnect(String ip, int port) {
        // Drops every tracked command for the endpoint from the three maps without notifying any
        // callback, then closes the socket for that endpoint.
        removeCommand(ip, port, this.mCommandsSuspend.entrySet().iterator());
        removeCommand(ip, port, this.mCommandsSend.entrySet().iterator());
        removeCommand(ip, port, this.mCommandsWait.entrySet().iterator());
        MinaSocketFactory.getMinaSocket().disconnect(ip, port);
    }

    /**
     * Removing through the iterator allows entries to be dropped while the map is being walked.
     */
    private void removeCommand(String ip, int port, Iterator<Map.Entry<String, ICommand>> iterator) {
        String key = ip + "_" + port;
        while (iterator.hasNext()) {
            Map.Entry<String, ICommand> entry = iterator.next();
            ICommand command = entry.getValue();
            if (key.equals(getSuspendCommandKey(command))) {
                iterator.remove();
            }
        }
    }
}
