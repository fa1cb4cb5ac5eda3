// used by com.d2.serv.pubdata.PdTestDomainServer through IDomain.JsRunFun
function add(a, b) {
	return a + b;
}
