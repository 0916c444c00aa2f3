<%@ page info="A greeting" import="java.util.*" %>
<%-- a comment that leaves nothing --%>
<%! int square(int n) { return n * n; } %>
<html><body>
<% for (int i = 1; i <= 3; i++) { %>
  <p>"<%= i %>" squared is <%= square(i) %></p>
<% } %>
</body></html>
